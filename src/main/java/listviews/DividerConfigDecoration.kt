/*
 * Spaces and separates list items as the configuration says, with its dp values converted to
 * pixels once at construction. getItemOffsets reserves a gap before each item, plus one after the
 * last item when edges are included. It puts these gaps above and below items in vertical lists
 * and to the left and right in horizontal ones. onDraw draws a grey 1dp line in the middle of each
 * gap, only in vertical lists.
 */
package listviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.showcase.framework.DividerConfiguration
import dimensions.DimensionUtils

/** Spaces a list's items, and draws the divider lines, as a [DividerConfiguration] says. */
class DividerConfigDecoration(context: Context, private val configuration: DividerConfiguration) : RecyclerView.ItemDecoration() {

    private val spacing = DimensionUtils.dpToPx(context, configuration.spacing.toFloat())
    /**
     * Full-width lines skip the configured inset, so they span the list between its paddings.
     */
    private val inset = if (configuration.fullWidth) 0 else DimensionUtils.dpToPx(context, configuration.inset.toFloat())
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, android.R.color.darker_gray)
        strokeWidth = DimensionUtils.dpToPxFloat(context, 1f)
    }

    /**
     * A missing or non-linear layout manager also counts as vertical, since its orientation comes
     * out null, which is not HORIZONTAL.
     */
    private fun isVertical(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = state.itemCount
        // With spacing 8px and includeEdges false, item 0 gets no leading gap and every later item
        // gets 8px, so gaps fall only between items.
        val before = if (position == 0) (if (configuration.includeEdges) spacing else 0) else spacing
        val after = if (position == count - 1 && configuration.includeEdges) spacing else 0
        if (isVertical(parent)) outRect.set(0, before, 0, after) else outRect.set(before, 0, after, 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!configuration.drawLine || !isVertical(parent)) return
        for (index in 1 until parent.childCount) {
            val child = parent.getChildAt(index)
            // Starting at index 1 skips the first visible child, and y lands half the spacing
            // above each later child's top, the middle of its gap.
            val y = child.top - spacing / 2f
            canvas.drawLine(parent.paddingLeft + inset.toFloat(), y, parent.width - parent.paddingRight - inset.toFloat(), y, paint)
        }
    }
}
