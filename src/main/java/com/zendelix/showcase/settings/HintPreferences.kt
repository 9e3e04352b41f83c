package com.zendelix.showcase.settings

import android.content.Context

/** The hint dialogs shown once (offline mode on and off, low storage), as the launch counter keeps them. */
class HintPreferences(context: Context) {

    private val launchCounter = LaunchCounter(context)

    /** Every one of these hints shows again. */
    fun reset() {
        listOf("offline_mode_activation_hint_dialog", "offline_mode_deactivation_hint_dialog", "memory_low_dialog")
            .forEach(launchCounter::reset)
    }
}
