package com.zendelix.showcase.modules

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.zendelix.navigation.R
import com.zendelix.showcase.trackrecorder.TrackRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tracking.TrackingState.TrackingStatus

/** The recorder screen drives the kept recording state: start, pause, resume the same track, stop. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackRecorderFragmentTest {

    @Test
    fun startPauseResumeAndStopARecording() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TrackRecorderFragment.newInstance(activity)).commitNow()
        val recorder = TrackRecorder(activity)

        click(activity, R.string.track_recorder_start)
        assertEquals(TrackingStatus.STARTED, recorder.status)
        val trackId = recorder.recordingTrackId
        assertNotNull(trackId)
        assertFalse(button(activity, R.string.track_recorder_start).isEnabled)

        click(activity, R.string.track_recorder_pause)
        assertEquals(TrackingStatus.PAUSED, recorder.status)
        click(activity, R.string.track_recorder_resume)
        assertEquals(TrackingStatus.STARTED, recorder.status)
        assertEquals(trackId, recorder.recordingTrackId)

        click(activity, R.string.track_recorder_stop)
        assertEquals(TrackingStatus.STOPPED, recorder.status)
        assertNull(recorder.recordingTrackId)
    }

    private fun click(activity: FragmentActivity, text: Int) {
        button(activity, text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun button(activity: FragmentActivity, text: Int): Button {
        fun find(view: View): Button? = when {
            view is Button && view.text == activity.getString(text) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)!!
    }
}
