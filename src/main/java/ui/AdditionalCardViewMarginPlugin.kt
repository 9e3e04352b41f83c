package ui

import android.view.View
import android.view.ViewGroup

/** Moves a card on top of the map by setting its margins (in pixels). */
object AdditionalCardViewMarginPlugin {
    @JvmStatic
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(left, top, right, bottom)
        view.layoutParams = params
    }
}
