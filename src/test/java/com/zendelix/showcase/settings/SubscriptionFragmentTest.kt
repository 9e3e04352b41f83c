package com.zendelix.showcase.settings

import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.views.StandardButton
import loader.SessionRequests
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil
import testing.runLoader

/** The membership page of a signed-in user without membership: no badge, and the offer to upgrade. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theMembershipPageOffersTheUpgradeToAUserWithoutMembership() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The seeded biker has no membership; the app's sign-in also syncs the profile.
        runLoader(SessionRequests.login2(app, Bundle().apply {
            putString("login_user_name", "biker@example.org")
            putString("login_password", "gravel-road")
        }))

        val controller = Robolectric.buildActivity(TestHost::class.java).setup()
        val page = SubscriptionFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val card = { page.requireView().findViewById<ViewGroup>(R.id.membership_card) }
        val upgrade = { (0 until card().childCount).map { card().getChildAt(it) }.filterIsInstance<StandardButton>().firstOrNull() }
        idleUntil { upgrade() != null }

        // No badge, and the offer to upgrade (the store stand-in sells nothing, so not "Become Pro").
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.membership_badge).visibility)
        assertEquals(app.getString(R.string.alert_upgrade_headline), upgrade()!!.text.toString())
        controller.pause().stop().destroy()
    }

    @Test
    fun signedOutTheMembershipPageOffersTheUpgrade() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(TestHost::class.java).setup()
        val page = SubscriptionFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val card = { page.requireView().findViewById<ViewGroup>(R.id.membership_card) }
        // the server gives no one's membership: the page shows the free level, not an empty card
        idleUntil { (0 until card().childCount).any { card().getChildAt(it) is StandardButton } }
        controller.pause().stop().destroy()
    }
}
