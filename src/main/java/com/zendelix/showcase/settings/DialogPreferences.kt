package com.zendelix.showcase.settings

import android.content.Context
import viewmodel.StartupChecks

/** The start-up dialogs shown once (tutorial wizard, rating question, registration on launch), as the launch counter keeps them. */
class DialogPreferences(context: Context) {

    private val launchCounter = LaunchCounter(context)

    /** Every one of these dialogs shows again. */
    fun reset() {
        listOf("tutorial_wizard_dialog", StartupChecks.RATING_KEY, "registration_on_launch").forEach(launchCounter::reset)
    }
}
