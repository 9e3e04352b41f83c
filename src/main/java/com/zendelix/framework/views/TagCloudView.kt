package com.zendelix.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup

/**
 * Lays its children out in rows, left to right, starting a new row when one is full. Children
 * past [maxLines] rows are not shown; [gravity] centres each row horizontally.
 */
open class TagCloudView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    var maxLines = Int.MAX_VALUE
        set(value) { field = value; requestLayout() }
    var rowPadding = 0f
        set(value) { field = value; requestLayout() }
    var columnPadding = 0f
        set(value) { field = value; requestLayout() }
    var gravity = Gravity.START
        set(value) { field = value; requestLayout() }

    /** The rows of visible children, as computed for the given content width. */
    private fun rows(width: Int): List<List<Int>> {
        val rows = mutableListOf<MutableList<Int>>()
        var used = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val w = child.measuredWidth
            if (rows.isEmpty() || used + columnPadding + w > width && rows.last().isNotEmpty()) {
                if (rows.size == maxLines) break
                rows.add(mutableListOf())
                used = 0
            } else {
                used += columnPadding.toInt()
            }
            rows.last().add(i)
            used += w
        }
        return rows
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val content = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else width - paddingLeft - paddingRight
        measureChildren(MeasureSpec.makeMeasureSpec(maxOf(content, 0), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val rows = rows(content)
        var height = paddingTop + paddingBottom
        var widest = 0
        rows.forEachIndexed { index, row ->
            height += row.maxOf { getChildAt(it).measuredHeight } + if (index > 0) rowPadding.toInt() else 0
            widest = maxOf(widest, row.sumOf { getChildAt(it).measuredWidth } + ((row.size - 1) * columnPadding).toInt())
        }
        setMeasuredDimension(resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) getChildAt(i).layout(0, 0, 0, 0)
        val content = r - l - paddingLeft - paddingRight
        var top = paddingTop
        for (row in rows(content)) {
            val rowWidth = row.sumOf { getChildAt(it).measuredWidth } + ((row.size - 1) * columnPadding).toInt()
            var left = paddingLeft + if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL) (content - rowWidth) / 2 else 0
            var rowHeight = 0
            for (i in row) {
                val child = getChildAt(i)
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
                left += child.measuredWidth + columnPadding.toInt()
                rowHeight = maxOf(rowHeight, child.measuredHeight)
            }
            top += rowHeight + rowPadding.toInt()
        }
    }
}
