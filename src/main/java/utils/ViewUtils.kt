package utils

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Helpers for views laid out under the system bars.
 */
object ViewUtils {

    /** Keeps the view's content clear of the status bar when the activity draws behind it. */
    @JvmStatic
    fun applyWindowInsets(activity: Activity?, view: View) {
        if (activity == null) return
        val top = view.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.setPadding(v.paddingLeft, top + bars.top, v.paddingRight, v.paddingBottom)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
