package com.zendelix.showcase.trackrecorder

import android.content.Context

/** The tracks the recorder is writing to, which a cleanup must leave alone. */
class TrackRecorderStore(private val context: Context) {

    /** The track being recorded (none while stopped). */
    fun recordedTrackIds(): List<String> = listOfNotNull(TrackRecorder(context).recordingTrackId)
}
