/*
 * Draws separators between list items. getItemOffsets reserves space after every item except the
 * last, and onDraw paints into that space: first the gap colour, if one is given, then a one-pixel
 * line at its middle. Both methods check the layout manager's orientation on each call, using
 * right edges for horizontal lists and bottom edges otherwise.
 */
package listviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A one pixel line between a list's items in [lineColor]; with a [gapColor] the line sits in a
 * gap of 8 dp filled with that colour. Horizontal lists get vertical lines.
 */
class ColorDividerDecoration @JvmOverloads constructor(
    context: Context,
    @ColorRes lineColor: Int,
    @ColorRes gapColor: Int = 0,
) : RecyclerView.ItemDecoration() {

    private val linePaint = Paint().apply { color = ContextCompat.getColor(context, lineColor) }
    private val gapPaint = gapColor.takeIf { it != 0 }?.let { Paint().apply { color = ContextCompat.getColor(context, it) } }
    /**
     * The reserved space is 8 dp when there is a gap colour, which is 16 px at density 2;
     * otherwise it is 1 px, so the line fills it exactly.
     */
    private val size = if (gapPaint != null) (8 * context.resources.displayMetrics.density).toInt() else 1

    private fun isHorizontal(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // Views without an adapter position, and the last item, get no space; with an empty
        // adapter last is -1, so every position is skipped.
        if (position == RecyclerView.NO_POSITION || position >= last) return
        if (isHorizontal(parent)) outRect.right = size else outRect.bottom = size
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val horizontal = isHorizontal(parent)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) >= last) continue
            if (horizontal) {
                val left = child.right.toFloat()
                gapPaint?.let { canvas.drawRect(left, child.top.toFloat(), left + size, child.bottom.toFloat(), it) }
                // The line is centred in the gap: with size 16 and a right edge at 100, it spans
                // 108 to 109.
                val x = left + size / 2f
                canvas.drawRect(x, child.top.toFloat(), x + 1, child.bottom.toFloat(), linePaint)
            } else {
                val top = child.bottom.toFloat()
                gapPaint?.let { canvas.drawRect(child.left.toFloat(), top, child.right.toFloat(), top + size, it) }
                val y = top + size / 2f
                canvas.drawRect(child.left.toFloat(), y, child.right.toFloat(), y + 1, linePaint)
            }
        }
    }
}
