package com.zendelix.showcase.buddybeacon

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The buddy beacon settings in the default preferences: whose beacons are paused (not watched),
 * whether the buddies' earlier positions show on the map, and the sending interval (seconds, as
 * text).
 */
class BuddyBeaconPreferences(context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun getPausedWatchingIds(): List<String> = preferences.getStringSet(PREF_PAUSED_WATCHING, emptySet()).orEmpty().sorted()

    fun pauseWatching(buddyIds: List<String>) {
        preferences.edit().putStringSet(PREF_PAUSED_WATCHING, getPausedWatchingIds().toSet() + buddyIds).apply()
    }

    fun startWatching(buddyIds: List<String>) {
        preferences.edit().putStringSet(PREF_PAUSED_WATCHING, getPausedWatchingIds().toSet() - buddyIds.toSet()).apply()
    }

    fun isShowLocationHistoryOnMap(): Boolean = preferences.getBoolean(PREF_SHOW_HISTORY, false)

    fun getSendingInterval(): String? =
        preferences.getString(PREF_SENDING_INTERVAL, null)

    fun setSendingInterval(interval: String) {
        preferences.edit().putString(PREF_SENDING_INTERVAL, interval).apply()
    }

    companion object {
        const val PREF_PAUSED_WATCHING = "buddybeacon_paused_watching_list"
        const val PREF_SHOW_HISTORY = "buddybeacon_show_location_history_on_map"
        /** The key of the settings screen's interval list. */
        const val PREF_SENDING_INTERVAL = "preference_key_buddy_beacon_sending_interval"

        @JvmStatic
        fun registerListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener)
        }

        @JvmStatic
        fun unregisterListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}
