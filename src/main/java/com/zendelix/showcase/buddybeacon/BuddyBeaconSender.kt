package com.zendelix.showcase.buddybeacon

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.sdk.utils.TimestampUtils
import deeplink.UserSession
import location.LastLocationProvider
import tracking.BuddyBeaconStatus

/**
 * Sends the device's last position as the user's buddy beacon while sending is on
 * ([BuddyBeaconStatus]), once at the start and then every interval of the settings (seconds; 600,
 * the settings screen's default, without one); each message tells when the next is due. A changed
 * sending state takes effect at once; a changed interval only sets when the next send is due.
 */
object BuddyBeaconSender : SharedPreferences.OnSharedPreferenceChangeListener {

    private const val DEFAULT_INTERVAL_SECONDS = 600L

    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private val tick = Runnable { context?.let { send(it) } }

    /** Starts sending (or stops it, when sending is off) and follows the settings from now on. */
    @JvmStatic
    fun start(context: Context) {
        BuddyBeaconPreferences.registerListener(context, this)
        this.context = context.applicationContext
        send(context.applicationContext)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key == BuddyBeaconPreferences.PREF_SENDING_INTERVAL || key == BuddyBeaconStatus.KEY_SENDING) context?.let { send(it, key == BuddyBeaconStatus.KEY_SENDING) }
    }

    private fun send(context: Context, atOnce: Boolean = true) {
        handler.removeCallbacks(tick)
        if (!BuddyBeaconStatus.isEnabled(context)) return
        val interval = BuddyBeaconPreferences(context).getSendingInterval()?.toLongOrNull() ?: DEFAULT_INTERVAL_SECONDS
        if (atOnce) LastLocationProvider.getLastLocation(context)?.let { location ->
            val now = System.currentTimeMillis()
            val message = BuddyBeaconMessage.builder()
                .point(ApiLocation(location.latitude, location.longitude))
                .messageDateTime(TimestampUtils.iso8601Timestamp(now))
                .expectNextDateTime(TimestampUtils.iso8601Timestamp(now + interval * 1000))
                .sharingHistory(UserSession.user?.accountSettings?.buddyBeacon?.locationHistory != BuddyBeacon.LocationHistory.NEVER_VISIBLE)
                .build()
            OAX(context).buddyBeacon().send(listOf(message)).async { }
        }
        handler.postDelayed(tick, interval * 1000)
    }
}
