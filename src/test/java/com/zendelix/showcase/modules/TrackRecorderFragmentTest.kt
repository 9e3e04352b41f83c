/*
 * Runs the recorder screen in a Robolectric host with fine location granted. Positions are fed
 * through the shadow LocationManager, and the main looper is idled after each one so the fix is
 * delivered before the next step. A second TrackRecorder on the same activity reads the kept
 * status and track id after each press. Buttons are found by walking the window's view tree for a
 * Button whose text equals a string resource, so the tests depend on labels rather than view ids.
 */
package com.zendelix.showcase.modules

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.trackrecorder.TrackRecorder
import deeplink.DeepLinkRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil
import testing.texts
import tracking.TrackingState.TrackingStatus

/**
 * The recorder screen drives the kept recording state (start, pause, resume the same track, stop),
 * records the device's positions into the track, and Stop opens the stored track's editor; the
 * Record item, handed a tour's Navigate as intent data, starts navigating that tour at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackRecorderFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun recordPositionsPauseResumeAndStopIntoTheTrackEditor() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val device = shadowOf(app.getSystemService(LocationManager::class.java))
        fun moveTo(latitude: Double, longitude: Double, second: Long) {
            device.simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
                it.latitude = latitude
                it.longitude = longitude
                // Wall time is a fixed millisecond base plus the step, while elapsedRealtimeNanos
                // starts at zero. At second 10 these are base + 10000 ms and 10_000_000_000 ns, so
                // both clocks advance by the same ten seconds.
                it.time = 1_700_000_000_000 + second * 1000
                it.elapsedRealtimeNanos = second * 1_000_000_000
            })
            // Idling delivers the simulated fix to listeners before the test moves on.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The first fix is placed before the screen exists, yet the stored track still begins with
        // it, as the coordinate check at the end shows.
        moveTo(47.49, 11.1, 0)
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TrackRecorderFragment.newInstance(activity)).commitNow()
        // A separate recorder reads the kept state, showing it is not held by the fragment alone.
        val recorder = TrackRecorder(activity)

        click(activity, R.string.track_recorder_start)
        assertEquals(TrackingStatus.STARTED, recorder.status)
        // Kept to check that resume continues the same track, and to load the track after stop.
        val trackId = recorder.recordingTrackId
        assertNotNull(trackId)
        assertFalse(button(activity, R.string.track_recorder_start).isEnabled)
        moveTo(47.495, 11.105, 10)

        click(activity, R.string.track_recorder_pause)
        assertEquals(TrackingStatus.PAUSED, recorder.status)
        click(activity, R.string.track_recorder_resume)
        assertEquals(TrackingStatus.STARTED, recorder.status)
        assertEquals(trackId, recorder.recordingTrackId)
        moveTo(47.5, 11.11, 20)

        click(activity, R.string.track_recorder_stop)
        assertEquals(TrackingStatus.STOPPED, recorder.status)
        // Stop clears the recording id; the track stays stored under the id saved above.
        assertNull(recorder.recordingTrackId)
        // The editor opens only after stop has finished its work, so the test waits for it before
        // loading the track.
        idleUntil { activity.opened.isNotEmpty() }
        val track = RepositoryManager.instance(app).tracks.load(trackId!!).sync()!!
        // Three fixes in order: the one present at start, one while recording, and one after
        // resume. None was taken while paused.
        assertEquals(listOf(47.49 to 11.1, 47.495 to 11.105, 47.5 to 11.11), track.geoJson.joinedCoordinates().map { it.latitude to it.longitude })
        assertEquals("", track.title) // untitled, as a new place: its page names it with an empty title
        val editor = activity.opened.single() as EditTrackModuleFragment
        // The editor is opened for the stored track, whose id is passed under the ooi_id argument.
        assertEquals(trackId, editor.requireArguments().getString("ooi_id"))
    }

    @Test
    fun recordItemNavigatesTheTourOfItsIntentData() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        // as a tour's Navigate hands them over: its link as the name
        val navigate = TrackRecorderFragment.newInstance(activity, TrackRecorder.Mode.NAVIGATION, "t1", "zendelix-app://ooi/t1", false, true)
        val recordItem = TrackRecorderFragment.newInstance(activity).apply {
            // The navigate fragment's arguments are wrapped in an Intent and turned into an
            // intent-data bundle by DeepLinkRouter. The plain record item therefore receives them
            // the way a deep link delivers them.
            requireArguments().putBundle(AppFragment.ARG_INTENT_DATA, DeepLinkRouter.bundleFromIntent(Intent().putExtras(navigate.requireArguments())))
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, recordItem).commitNow()
        // Navigation is already running right after the commit, before any click.
        assertEquals(TrackingStatus.STARTED, TrackRecorder(activity).status)
        // The tour's title shows only once it has loaded, so the screen's texts are polled for the
        // formatted navigating string.
        idleUntil { texts(recordItem.requireView()).contains(activity.getString(R.string.track_recorder_navigating, "Valley ridge loop")) }
    }

    private fun click(activity: FragmentActivity, text: Int) {
        button(activity, text).performClick()
        // Idling runs any work the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun button(activity: FragmentActivity, text: Int): Button {
        // A depth-first search returns the first Button whose text equals the resolved string. The
        // !! below fails the test when none matches.
        fun find(view: View): Button? = when {
            view is Button && view.text == activity.getString(text) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)!!
    }
}
