/*
 * Checks that showDialogOnce on a settings fragment adds a dialog under a given tag at most once,
 * even when asked twice with the main looper idled between the calls.
 */
package com.zendelix.showcase.settings

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.zendelix.navigation.R
import dialogs.AlertDialogBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseSettingsFragmentTest {

    /**
     * A minimal subclass that exposes showDialogOnce. The test can only reach it through a
     * fragment attached to an activity.
     */
    class ConsentScreen : BaseSettingsFragment() {
        fun ask(tag: String) = showDialogOnce(AlertDialogBuilder.builder().message("Share usage data?").build(), tag)
    }

    @Test
    fun aDialogIsShownOnlyOnceUnderItsTag() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val screen = ConsentScreen()
        // commitNow attaches the fragment at once, so its childFragmentManager is usable by the
        // first ask.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()

        screen.ask("consent_dialog")
        // Idling lets the first dialog's transaction commit, so the second ask finds a fragment
        // already under the tag.
        shadowOf(Looper.getMainLooper()).idle()
        screen.ask("consent_dialog")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, screen.childFragmentManager.fragments.count { it.tag == "consent_dialog" })
    }
}
