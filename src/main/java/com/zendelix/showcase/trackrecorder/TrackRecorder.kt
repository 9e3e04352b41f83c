package com.zendelix.showcase.trackrecorder

import android.content.Context
import android.content.SharedPreferences
import tracking.TrackingState.TrackingStatus

/**
 * The track recorder's state, kept in its own preferences so that it outlives the app: whether a
 * recording runs (status), how (mode: plain recording, navigating a tour, or recording along a
 * tour as template) and the id of the track being recorded. Listeners hear every change.
 */
class TrackRecorder(context: Context) {

    enum class Mode {
        RECORDING,
        NAVIGATION,
        TEMPLATE,
    }

    private val preferences = preferences(context)

    val status: TrackingStatus
        get() = preferences.getString(KEY_STATUS, null)
            ?.let { name -> TrackingStatus.entries.firstOrNull { it.name == name } } ?: TrackingStatus.STOPPED

    val mode: Mode
        get() = preferences.getString(KEY_MODE, null)?.let { name -> Mode.entries.firstOrNull { it.name == name } } ?: Mode.RECORDING

    /** The track being recorded; null while stopped. */
    val recordingTrackId: String?
        get() = if (status == TrackingStatus.STOPPED) null else preferences.getString(KEY_TRACK_ID, null)

    fun start(mode: Mode, trackId: String) {
        preferences.edit().putString(KEY_STATUS, TrackingStatus.STARTED.name).putString(KEY_MODE, mode.name)
            .putString(KEY_TRACK_ID, trackId).apply()
    }

    fun pause() {
        if (status == TrackingStatus.STARTED) preferences.edit().putString(KEY_STATUS, TrackingStatus.PAUSED.name).apply()
    }

    fun stop() {
        preferences.edit().putString(KEY_STATUS, TrackingStatus.STOPPED.name).remove(KEY_MODE).remove(KEY_TRACK_ID).apply()
    }

    companion object {
        private const val PREFERENCES = "track_recorder"
        private const val KEY_STATUS = "status"
        private const val KEY_MODE = "mode"
        private const val KEY_TRACK_ID = "track_id"

        private fun preferences(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        @JvmStatic
        fun registerListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            preferences(context).registerOnSharedPreferenceChangeListener(listener)

        @JvmStatic
        fun unregisterListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            preferences(context).unregisterOnSharedPreferenceChangeListener(listener)
    }
}
