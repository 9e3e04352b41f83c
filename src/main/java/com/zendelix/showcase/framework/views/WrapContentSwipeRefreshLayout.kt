package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A pull-to-refresh layout that, measured without a height limit (as a section inside a scrolling
 * page), takes its content's height; SwipeRefreshLayout itself then comes out 0 px high.
 */
class WrapContentSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        // The content is the child besides the refresh circle (an ImageView, brought to the front on a pull).
        val content = (0 until childCount).map(::getChildAt).first { it !is ImageView }
        measureChild(content, widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(content.measuredHeight + paddingTop + paddingBottom, MeasureSpec.EXACTLY))
    }
}
