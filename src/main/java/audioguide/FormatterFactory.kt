/*
 * Keeps one flag in a private preferences file named by PREFERENCES_NAME. The companion lets other
 * code listen for changes to that file: each call builds a fresh instance, but each instance opens
 * the same named file.
 */
package audioguide

import android.content.Context
import android.content.SharedPreferences

/** The audio guide settings the map keeps: whether the user went through the audio guide onboarding. */
class FormatterFactory(context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Reads false until the key is first written; the setter saves with apply.
     */
    var isOnboardingCompleted: Boolean
        get() = preferences.getBoolean(PREF_ONBOARDING_COMPLETED, false)
        set(value) = preferences.edit().putBoolean(PREF_ONBOARDING_COMPLETED, value).apply()

    companion object {
        private const val PREFERENCES_NAME = "audioguide_settings"
        private const val PREF_ONBOARDING_COMPLETED = "onboarding_completed"

        @JvmStatic
        fun addListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            FormatterFactory(context).preferences.registerOnSharedPreferenceChangeListener(listener)
        }

        @JvmStatic
        fun removeListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            // Pass the same listener object that was given to addListener.
            FormatterFactory(context).preferences.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }
}
