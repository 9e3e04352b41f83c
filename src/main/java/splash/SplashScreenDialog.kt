/*
 * Shows a full-screen text view as a dialog and dismisses it on a tap or after a delay posted on
 * the main looper. onDismiss broadcasts the closing. The delay is posted in onStart and removed in
 * onStop, so the timer runs only while the dialog is visible and starts again in full after each
 * return.
 */
package splash

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R
import dialogs.EventReceiver

/**
 * The splash screen shown over the map on a fresh start: the app's name on its bar colour, closed
 * by a tap or after [SHOW_MILLIS]. Its closing is broadcast (EventReceiver), which starts the
 * start-up dialogs.
 */
class SplashScreenDialog : DialogFragment() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * A dismiss after the state is saved would commit a fragment transaction too late and throw,
     * so in that case the delayed close does nothing.
     */
    private val close = Runnable { if (isAdded && !isStateSaved) dismiss() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is created, and that happens after onCreate.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_Dialog_FullscreenTransparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = getString(R.string.app_name)
            textSize = 32f
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.customer_colors__app_bar_text))
            setBackgroundColor(ContextCompat.getColor(context, R.color.customer_colors__app_bar))
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setOnClickListener { dismiss() }
        }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is made, so it is stretched to the full screen
        // here.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        handler.postDelayed(close, SHOW_MILLIS)
    }

    override fun onStop() {
        handler.removeCallbacks(close)
        super.onStop()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // While the activity is recreated for a configuration change, no closing is sent, so the
        // start-up dialogs do not start then.
        if (activity?.isChangingConfigurations == true) return
        EventReceiver.sendClosed(requireContext().applicationContext, SplashScreenDialog::class.java)
    }

    companion object {
        private const val SHOW_MILLIS = 1500L

        @JvmStatic
        fun newInstance(): SplashScreenDialog = SplashScreenDialog()
    }
}
