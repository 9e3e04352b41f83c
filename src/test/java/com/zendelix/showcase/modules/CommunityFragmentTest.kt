/*
 * Two tests of My page and its card section. The first adds CommunityFragment to a host and counts
 * its child fragments tagged login_dialog_fragment. It then destroys and recreates the page's view
 * twice, each time by replacing it with a back-stack transaction and popping back. The second
 * binds the additional buttons section with user, null and user in turn, then checks that the
 * section ends up visible.
 */
package com.zendelix.showcase.modules

import android.app.Application
import android.view.View
import androidx.fragment.app.Fragment
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.community.mypage.views.MyCommunityAdditionalButtonsCardSection
import formatting.OoiFormatter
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

/** My page, signed out: its sign-in dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityFragmentTest {

    /**
     * Provides the API server that the page's requests go to.
     */
    @get:Rule val api = ApiServerRule()

    @Test
    fun aReturnToMyPageKeepsItsOneSignInDialog() {
        // The test WorkManager is set up before the activity exists, ahead of anything that might
        // schedule work.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val myPage = CommunityFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, myPage).commitNow()
        // Dialogs are counted by tag, so a second dialog added when the view is recreated would
        // raise the count.
        fun dialogs() = myPage.childFragmentManager.fragments.count { it.tag == "login_dialog_fragment" }
        // the user's answer reached My page (it shows its content then)
        fun answered() = myPage.view?.findViewById<View>(R.id.content_container)?.visibility == View.VISIBLE
        // Waits for both conditions, so the baseline is one dialog once the content is visible.
        idleUntil { answered() && dialogs() == 1 }

        // another page (such as the registration) opens over My page, and back returns to it
        repeat(2) {
            // replace with addToBackStack destroys My page's view but keeps the fragment; commit
            // is asynchronous, so the view being null is awaited.
            activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
            idleUntil { myPage.view == null }
            activity.supportFragmentManager.popBackStack()
            // After the pop, waits until the recreated view shows its content again.
            idleUntil { answered() }
        }
        // Still one dialog after two returns.
        assertEquals(1, dialogs())
    }

    @Test
    fun myCommunityIsShownAgainWhenAUserSignsInAfterASignOut() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val section = MyCommunityAdditionalButtonsCardSection(activity, null)
        // The same status goes to every bind, so only the user differs between them.
        val status = SyncStatus(false, emptyList(), emptyList(), emptyList(), null, emptyMap(), null)
        val user = User.builder().build()
        // A visible, hidden, visible sequence: the final bind with a user must undo the hiding
        // caused by the null.
        for (signedIn in listOf(user, null, user)) {
            section.bind(OAX(activity), OAGlide.with(activity), OoiFormatter.create(activity), signedIn, status)
        }
        assertEquals(View.VISIBLE, section.visibility)
    }
}
