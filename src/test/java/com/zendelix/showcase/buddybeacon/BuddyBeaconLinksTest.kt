package com.zendelix.showcase.buddybeacon

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.modules.BuddyBeaconChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ApiServerRule
import testing.idleUntil
import testing.texts

/** A buddy's share link (…/bb/{id}) makes the user follow the buddy, and the buddy's link then opens the buddy's page with the time of each message. */
@RunWith(RobolectricTestRunner::class)
class BuddyBeaconLinksTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun theShareLinkFollowsTheBuddyAndTheBuddyLinkOpensTheBuddysPage() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAApplication.initialize(app)
        val oax = OAX(app)
        // The biker sends a beacon and a share link of it.
        oax.community().user().login("biker@example.org", "gravel-road").sync()
        val link = oax.buddyBeacon().requestShareLink().sync()!!.data!!
        oax.buddyBeacon().send(listOf(BuddyBeaconMessage.builder().point(ApiLocation(47.5, 11.1)).messageDateTime("2026-12-15T06:00:00.000Z").build())).sync()
        oax.community().user().login("hiker@example.org", "summit-2026").sync()
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        shadowOf(Looper.getMainLooper()).idle()

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        idleUntil { oax.buddyBeacon().fetchFollowingList().sync()?.data?.map { it.id } == listOf("u1002") }

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zendelix://buddybeacon?buddyId=u1002")))
        idleUntil { controller.get().currentFragment is BuddyBeaconChatFragment }
        assertEquals("u1002", controller.get().currentFragment!!.requireArguments().getString("buddy_id"))
        // the message's time as the app shows dates, not the raw ISO text
        idleUntil { texts(controller.get().currentFragment!!.requireView()).any { it.startsWith("Dec 15, 2026") } }
        controller.pause().stop().destroy()
    }
}
