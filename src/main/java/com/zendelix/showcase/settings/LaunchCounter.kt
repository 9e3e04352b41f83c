package com.zendelix.showcase.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * Counts app launches and remembers which one-time pages, hints and dialogs were shown, by key,
 * in the private preferences file "launch_counter_preferences".
 */
class LaunchCounter(val context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun countLaunch() {
        preferences.edit().putInt(PREF_LAUNCH_COUNT, getLaunchCount() + 1).apply()
    }

    fun getLaunchCount(): Int = preferences.getInt(PREF_LAUNCH_COUNT, 0)

    /** True until [markShown] ran for [key] (or again after [reset]). */
    fun shouldShow(key: String): Boolean = preferences.getInt(PREF_SHOWN + key, 0) == 0

    fun markShown(key: String) {
        preferences.edit().putInt(PREF_SHOWN + key, preferences.getInt(PREF_SHOWN + key, 0) + 1).apply()
    }

    /** Keeps [key] showing and counts the time it was put off. */
    fun postpone(key: String) {
        preferences.edit().putInt(PREF_POSTPONED + key, preferences.getInt(PREF_POSTPONED + key, 0) + 1).apply()
    }

    /** Whether [key] was put off [count] times or more. */
    fun reachedShowCount(key: String, count: Int): Boolean = preferences.getInt(PREF_POSTPONED + key, 0) >= count

    /** [key] is not shown any more. */
    fun neverShowAgain(key: String) = markShown(key)

    fun reset(key: String) {
        preferences.edit().remove(PREF_SHOWN + key).apply()
    }

    /** A survey is due when the app configures one ("survey__url") and it was not shown yet. */
    fun isSurveyDue(context: Context): Boolean =
        context.resources.getIdentifier("survey__url", "string", context.packageName) != 0 && shouldShow(SURVEY_KEY)

    private companion object {
        const val PREFERENCES_NAME = "launch_counter_preferences"
        const val PREF_LAUNCH_COUNT = "launch_count"
        const val PREF_SHOWN = "shown_"
        const val PREF_POSTPONED = "postponed_"
        const val SURVEY_KEY = "survey_dialog"
    }
}
