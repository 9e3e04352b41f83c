package layout

import android.view.View
import android.view.ViewGroup

/** Paddings of the map's control views. */
object ViewPaddingUtils {

    @JvmStatic
    fun setViewPadding(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        view?.setPadding(left, top, right, bottom)
    }

    /** The group's padding; its children keep theirs. */
    @JvmStatic
    fun setViewGroupPadding(viewGroup: ViewGroup?, left: Int, top: Int, right: Int, bottom: Int) {
        viewGroup?.setPadding(left, top, right, bottom)
    }
}
