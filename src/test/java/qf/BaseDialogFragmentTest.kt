/*
 * Subclasses BaseDialogFragment with an empty class and registers a local broadcast receiver
 * filtered by that subclass. It checks that showing the dialog sends no close event and dismissing
 * it sends exactly one.
 */
package qf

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

@RunWith(RobolectricTestRunner::class)
class BaseDialogFragmentTest {

    /**
     * The empty subclass gives the filter a class of its own.
     */
    class ClosingDialog : BaseDialogFragment()

    @Test
    fun closedDialogSendsTheBroadcastOfItsClass() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var closed = 0
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : EventReceiver() {
            override fun onClosed() {
                closed++
            }
        }, EventReceiver.filterFor(ClosingDialog::class.java))

        val dialog = ClosingDialog()
        dialog.show(activity.supportFragmentManager, "dialog")
        shadowOf(Looper.getMainLooper()).idle()
        /**
         * This is checked before dismiss, so a close event sent on show would fail here.
         */
        assertEquals(0, closed)

        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, closed)
    }
}
