/*
 * Keeps the offline-mode switch in a private preferences file, read and written through
 * isOfflineMode, and lets screens follow its changes through a change listener.
 */
package app.offline

import android.content.Context
import android.content.SharedPreferences

/** Whether the app runs in offline mode (map and content from downloaded areas only). */
class OfflineSettings(context: Context) {
    companion object {
        private const val PREFERENCES_NAME = "offline_settings"
        private const val PREF_OFFLINE_MODE = "offline_mode_enabled"

        @JvmStatic
        fun registerListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            // A new instance opens the same named preferences file, so the listener watches the
            // store that isOfflineMode writes to.
            OfflineSettings(context).preferences.registerOnSharedPreferenceChangeListener(listener)
        }

        @JvmStatic
        fun unregisterListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            OfflineSettings(context).preferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key reads as false. apply() writes in the background, and registered listeners
     * hear of the change.
     */
    var isOfflineMode: Boolean
        get() = preferences.getBoolean(PREF_OFFLINE_MODE, false)
        set(value) = preferences.edit().putBoolean(PREF_OFFLINE_MODE, value).apply()
}
