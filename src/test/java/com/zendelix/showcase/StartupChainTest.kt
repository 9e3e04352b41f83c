package com.zendelix.showcase

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.navigation.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ApiServerRule
import testing.idleUntil
import java.time.Duration

/** A signed-out start: once the splash screen closes, the start-up chain's tutorial shows, and closing it leaves the map. */
@RunWith(RobolectricTestRunner::class)
class StartupChainTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun signedOutStartShowsTheTutorialWhichCanBeLeft() {
        val app = RuntimeEnvironment.getApplication()
        // Must run before OAApplication.initialize, so that WorkManager is already set up in test
        // mode when the app starts.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        OAApplication.initialize(app)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val activity = controller.get()
        // A lambda, not a value, so that each call looks the dialog up again; it only appears
        // after the splash closes and disappears on close.
        val tutorial = { activity.currentFragment?.childFragmentManager?.findFragmentByTag("tag_tutorial_wizard_dialog") as DialogFragment? }
        idleUntil {
            // idleFor moves the looper clock forward, so delayed start-up steps come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            tutorial()?.view != null
        }

        tutorial()!!.requireView().findViewById<View>(R.id.knowledge_page_close_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(tutorial())
        assertFalse(activity.isFinishing)
        // Runs the activity down through its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy()
    }
}
