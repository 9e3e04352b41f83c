package animations

import android.app.Activity

/** The transitions between the app and the screens it hands over to. */
object ActivityTransitions {

    /** Fades from the app into the screen that was just started (a share sheet, a browser). */
    @JvmStatic
    fun applyExitTransition(activity: Activity?) {
        @Suppress("DEPRECATION")
        activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
