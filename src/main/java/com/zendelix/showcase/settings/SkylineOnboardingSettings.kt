/*
 * Stores one flag in its own preferences file recording whether the skyline onboarding was shown,
 * reading false until it is set.
 */
package com.zendelix.showcase.settings

import android.content.Context
import android.content.SharedPreferences

class SkylineOnboardingSettings(val context: Context) {

    companion object

    private val preferences: SharedPreferences =
        context.getSharedPreferences("skyline_preferences", Context.MODE_PRIVATE)

    fun setOnboardingShown(shown: Boolean) {
        preferences.edit()
                .putBoolean("skyline_pref_onboarding_shown", shown)
                .apply()
    }

    fun isOnboardingShown(): Boolean {
        return preferences.getBoolean("skyline_pref_onboarding_shown", false)
    }

    /**
     * Same write as setOnboardingShown(false).
     */
    fun resetOnboarding() {
        preferences.edit()
                .putBoolean("skyline_pref_onboarding_shown", false)
                .apply()
    }
}
