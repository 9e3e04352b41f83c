/*
 * Shows AlertDialogBuilder dialogs from a BaseFragment host and checks what comes back. Button and
 * list clicks reach the host's onDialogResult with the tag the dialog was shown under. The payload
 * stays readable on the dialog. Dismissal reaches onDialogDismissed and sends a local broadcast
 * that is filtered by the dialog's class. hostShowing builds an activity, applies the app theme,
 * adds the host and shows the dialog; each step that queues main-looper work is followed by idle()
 * before any check.
 */
package dialogs

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlertDialogBuilderTest {

    /** A screen that shows dialogs and hears their results and their closing. */
    class HostFragment : BaseFragment(), AlertDialogBuilder.DialogListener, AlertDialogData.DismissListener {
        /**
         * Each result records the tag with the which value, so a test can tell dialogs apart and
         * see either the button constant or the item index.
         */
        val results = mutableListOf<Pair<String?, Int>>()
        val dismissed = mutableListOf<String?>()
        override fun onDialogResult(dialog: AlertDialogBuilder, which: Int) {
            results += dialog.tag to which
        }
        override fun onDialogDismissed(dialog: AlertDialogData?) {
            // dialog can be null, so the tag is read with ?. and a null is recorded as it is.
            dismissed += dialog?.tag
        }
    }

    private fun hostShowing(dialog: AlertDialogBuilder, tag: String): HostFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The theme is applied before any dialog is shown, since the tests look up the dialog's
        // views by the app's own ids.
        activity.setTheme(R.style.AppTheme)
        val host = HostFragment()
        activity.supportFragmentManager.beginTransaction().add(host as Fragment, "host").commitNow()
        host.showDialog(dialog, tag)
        // Runs the work queued by showDialog, so dialog.dialog exists when the caller reads it.
        idle()
        return host
    }

    /**
     * Runs every message that is due now on the main looper. Robolectric's paused looper does not
     * run them by itself.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun shownDialogHasTitleAndMessageAndItsPositiveButtonReportsToTheHost() {
        val dialog = AlertDialogBuilder.builder()
            .title("Delete track")
            .message("The track is removed for good.")
            .positiveButton("Delete")
            .negativeButton("Cancel")
            .build()
        val host = hostShowing(dialog, "delete_dialog")

        val alert = dialog.dialog as AlertDialog
        assertEquals("Delete track", alert.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertEquals("The track is removed for good.", alert.findViewById<TextView>(R.id.dialog_alert_message)!!.text.toString())
        assertEquals("Delete", alert.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The positive button reports DialogInterface.BUTTON_POSITIVE, paired with the tag used in
        // hostShowing.
        assertEquals(listOf<Pair<String?, Int>>("delete_dialog" to DialogInterface.BUTTON_POSITIVE), host.results)
    }

    @Test
    fun pickedItemReportsItsIndexAndThePayloadTravelsWithTheDialog() {
        val dialog = AlertDialogBuilder.builder()
            .items(arrayOf("View", "Remove"))
            .payload(arrayOf("image-7"))
            .asList(true)
            .build()
        val host = hostShowing(dialog, "image_menu")

        (dialog.dialog as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(listOf<Pair<String?, Int>>("image_menu" to 1), host.results)
        // The payload array given to the builder is read back through values, with image-7 at
        // index 0.
        assertEquals("image-7", dialog.values!![0])
    }

    @Test
    fun dismissedDialogTellsTheHostAndSendsTheCloseBroadcastOfItsClass() {
        val dialog = AlertDialogBuilder.builder().message("Saved").positiveButton("OK").build()
        val host = hostShowing(dialog, "saved_dialog")
        var closed = 0
        // The receiver is registered after the dialog is shown and before it is dismissed, so
        // exactly one close event is expected.
        LocalBroadcastManager.getInstance(host.requireContext()).registerReceiver(object : EventReceiver() {
            override fun onClosed() {
                closed++
            }
        }, EventReceiver.filterFor(AlertDialogBuilder::class.java))

        // Closing with dismiss rather than a button click must still notify both the host listener
        // and the class's close broadcast, each once.
        dialog.dismiss()
        idle()
        assertEquals(listOf<String?>("saved_dialog"), host.dismissed)
        assertEquals(1, closed)
    }
}
