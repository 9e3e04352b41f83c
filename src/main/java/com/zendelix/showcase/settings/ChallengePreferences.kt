/*
 * Stores one flag in a private SharedPreferences file recording whether the challenge onboarding
 * was shown. It reads false until set, and resetOnboardingShown writes false just as
 * setOnboardingShown(false) does.
 */
package com.zendelix.showcase.settings

import android.content.Context

class ChallengePreferences(val context: Context) {

    private val preferences = context.getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE
    )

    fun setOnboardingShown(shown: Boolean) {
        preferences.edit().putBoolean(PREF_ONBOARDING_SHOWN, shown).apply()
    }

    fun isOnboardingShown() = preferences.getBoolean(PREF_ONBOARDING_SHOWN, false)

    fun resetOnboardingShown() {
        preferences.edit().putBoolean(PREF_ONBOARDING_SHOWN, false).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "challenge_preferences"

        private const val PREF_ONBOARDING_SHOWN = "challenge_pref_onboarding_shown"
    }
}
