/*
 * Shows SplashScreenDialog on a test activity and counts close events with a local broadcast
 * receiver filtered by its class. It then moves the main looper's clock forward so the dialog can
 * close itself. The first test expects one close event and the fragment gone from the manager. The
 * second recreates the activity while the dialog is shown; the recreate itself must send no close
 * event, and one event must still arrive once the time has passed.
 */
package splash

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import dialogs.EventReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The splash screen closes by itself and tells the start-up chain (MainActivity's listener) once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashScreenDialogTest {

    @Test
    fun closesByItselfAndBroadcastsItsClosingOnce() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var closed = 0
        // The receiver is registered on the application context, which is not torn down with the
        // activity.
        LocalBroadcastManager.getInstance(activity.applicationContext).registerReceiver(
            object : EventReceiver() { override fun onClosed() { closed++ } },
            EventReceiver.filterFor(SplashScreenDialog::class.java),
        )
        SplashScreenDialog.newInstance().show(activity.supportFragmentManager, "tag_splash_screen_dialog")
        // idle runs only what is due now, so the delayed close has not happened and the count is
        // still 0.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, closed)

        // Moves the looper clock forward 2 seconds. The test expects the self-close within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, closed)
        // The dialog removed its fragment from the manager as well.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("tag_splash_screen_dialog"))
    }

    @Test
    fun aRotationWhileItIsShownDoesNotBroadcastItsClosing() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var closed = 0
        // As in the first test, the application context keeps the receiver registered across the
        // recreate.
        LocalBroadcastManager.getInstance(controller.get().applicationContext).registerReceiver(
            object : EventReceiver() { override fun onClosed() { closed++ } },
            EventReceiver.filterFor(SplashScreenDialog::class.java),
        )
        SplashScreenDialog.newInstance().show(controller.get().supportFragmentManager, "tag_splash_screen_dialog")
        shadowOf(Looper.getMainLooper()).idle()

        // recreate destroys and rebuilds the activity while the dialog is shown. That teardown
        // must not count as a close.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, closed)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The restored dialog still closes by itself, and only one event is sent in all.
        assertEquals(1, closed)
    }
}
