package com.zendelix.showcase.settings

import android.content.Context

/** The feature introductions shown once: the skyline view's and the challenges'. */
class TipPreferences(private val context: Context) {

    /** Both introductions show again. */
    fun reset() {
        SkylineOnboardingSettings(context).resetOnboarding()
        ChallengePreferences(context).resetOnboardingShown()
    }
}
