package base

import android.content.Context
import android.view.ViewGroup
import dimensions.DimensionUtils

/**
 * Layout defaults of the list modes (1–17; 2 is the default card list, 4 and 16 are grids):
 * paddings as start, top, end, bottom in pixels, and the grid items' size.
 */
object ListLayoutHelper {

    private const val DEFAULT_MODE = 2

    /** The mode itself when it is one of the list modes, else the default mode. */
    @JvmStatic
    fun normalizeMode(mode: Int): Int = if (mode in 1..17) mode else DEFAULT_MODE

    @JvmStatic
    fun defaultRecyclerViewPadding(context: Context, mode: Int): IntArray {
        val padding = if (isGrid(mode)) DimensionUtils.dpToPx(context, 8f) else 0
        return intArrayOf(padding, padding, padding, padding)
    }

    @JvmStatic
    fun defaultItemPadding(context: Context, mode: Int): IntArray {
        val horizontal = if (mode == DEFAULT_MODE || isGrid(mode)) DimensionUtils.dpToPx(context, 8f) else 0
        return intArrayOf(horizontal, 0, horizontal, 0)
    }

    /** The size of one item: a fixed width in the grids, the full width elsewhere. */
    @JvmStatic
    fun defaultItemLayoutParams(context: Context, mode: Int): ViewGroup.LayoutParams = ViewGroup.LayoutParams(
        if (isGrid(mode)) DimensionUtils.dpToPx(context, 160f) else ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)

    private fun isGrid(mode: Int) = mode == 4 || mode == 16
}
