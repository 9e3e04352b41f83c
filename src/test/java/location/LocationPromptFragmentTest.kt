/*
 * Shows LocationPromptFragment for the search source on a test activity and presses its negative
 * button. It checks that the activity was still sent on with the visible-area search action, and
 * that the prompt is gone.
 */
package location

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.navigation.LoginSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class LocationPromptFragmentTest {

    @Test
    fun declinedPromptStillStartsTheSearchOfTheVisibleAreaOnTheTargetScreen() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        LocationPromptFragment.newInstance(LoginSource.SEARCH).show(activity.supportFragmentManager, "prompt")
        shadowOf(Looper.getMainLooper()).idle()
        // show() only commits the transaction, so the fragment is fetched by its tag after the
        // looper has run.
        val prompt = activity.supportFragmentManager.findFragmentByTag("prompt") as LocationPromptFragment

        (prompt.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // activity.selected records the source with the action string, so the pair shows both
        // where the prompt came from and what was triggered.
        assertEquals(listOf(LoginSource.SEARCH to "com.zendelix.showcase.ACTION_TRIGGER_BBOX_SEARCH"), activity.selected)
        assertNull(activity.supportFragmentManager.findFragmentByTag("prompt"))
    }
}
