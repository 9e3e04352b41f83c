package com.zendelix.showcase.buddybeacon

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.fragment.app.Fragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.utils.TimestampUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil
import java.time.Duration

/**
 * "Send my beacon" to a buddy: the buddy becomes a follower of the beacon, and the device's position
 * is sent at once and again after each interval of the settings, each message telling when the next is due; a changed
 * interval only sets when the next is due.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuddyBeaconSendingTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun theBeaconGoesToTheBuddyEveryInterval() {
        val app = RuntimeEnvironment.getApplication()
        val oax = OAX(app)
        oax.community().user().login("hiker@example.org", "summit-2026").sync()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.5; longitude = 11.1; time = System.currentTimeMillis() })
        BuddyBeaconPreferences(app).setSendingInterval("60")
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "map").commitNow()

        BuddyBeaconSender.start(app) // listening from the app's start, as OAApplication does

        BuddyBeaconHelper.startSending(fragment, listOf("u1002"), true)
        fun sent() = oax.buddyBeacon().fetchLocationHistory(listOf("u1001")).sync()?.data.orEmpty()
        idleUntil { sent().size == 1 && oax.buddyBeacon().fetchFollowersList().sync()?.data?.map { it.id } == listOf("u1002") }
        val first = sent().single()
        assertEquals(47.5, first.point.latitude, 1e-9)
        assertEquals(60_000L, TimestampUtils.millisFromIso8601Timestamp(first.expectNextDateTime) - TimestampUtils.millisFromIso8601Timestamp(first.messageDateTime))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        idleUntil { sent().size == 2 }

        // a changed interval (as the settings store it) sends nothing at once: the next send, after it, has the position then
        BuddyBeaconPreferences(app).setSendingInterval("120")
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.6; longitude = 11.1; time = System.currentTimeMillis() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        idleUntil { sent().size >= 3 }
        assertEquals(listOf(47.5, 47.5, 47.6), sent().map { it.point.latitude })
    }
}
