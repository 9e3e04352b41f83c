package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A video view that fills all of its bounds (for a background video) instead of letterboxing. */
class ScalableVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : VideoView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
