package com.zendelix.showcase.trackrecorder

import android.content.Context
import tracking.TrackingState.TrackingStatus

/**
 * The recorder's settings as the screens see them: whether a recording runs and which track it
 * records (the [TrackRecorder]'s state), and whether the next recordings are made by bike (the
 * recorder then counts faster stretches as moving).
 */
class TrackingSettings(context: Context) {

    private val recorder = TrackRecorder(context)
    private val preferences = context.applicationContext.getSharedPreferences("tracking_settings", Context.MODE_PRIVATE)

    fun isRecording(): Boolean = recorder.status != TrackingStatus.STOPPED

    /** The track being recorded; null while nothing is recorded. */
    fun activeTrackId(): String? = recorder.recordingTrackId

    fun setBikeMode(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_BIKE_MODE, enabled).apply()
    }

    private companion object {
        const val KEY_BIKE_MODE = "bike_mode"
    }
}
