package com.zendelix.showcase.trackrecorder

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * Runs the recorder's commands that come without a screen: resuming the recording of a track
 * (from the track's editor or detail page) puts the recorder back to recording into that track.
 */
class TrackRecorderService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val trackId = intent?.getStringExtra(EXTRA_TRACK_ID)
        if (intent?.action == ACTION_RESUME && trackId != null) {
            TrackRecorder(this).start(TrackRecorder.Mode.RECORDING, trackId)
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        private const val ACTION_RESUME = "com.zendelix.showcase.trackrecorder.RESUME"
        private const val EXTRA_TRACK_ID = "track_id"

        /** The intent that resumes recording into the track [trackId]. */
        fun createResumeIntent(context: Context, trackId: String): Intent =
            Intent(context, TrackRecorderService::class.java).setAction(ACTION_RESUME).putExtra(EXTRA_TRACK_ID, trackId)
    }
}
