package utils

import android.os.Build
import android.view.View

/** Styles that depend on the platform version of the device. */
object ViewStyles {

    /**
     * From platform version [minSdk] on, [view] is drawn flat: no elevation and no animator that
     * would raise it again (an app bar's children after a tab switch).
     */
    @JvmStatic
    fun applyStyle(view: View, minSdk: Int) {
        if (Build.VERSION.SDK_INT >= minSdk) {
            view.elevation = 0f
            view.stateListAnimator = null
        }
    }
}
