package com.zendelix.showcase.content.feed.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A view pager that takes its adapter only once it is attached to a window (fragment page
 * adapters need the pager in the hierarchy), and that can wrap its height to its tallest page or
 * keep a fixed height.
 */
class LazyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var pendingAdapter: PagerAdapter? = null
    private var wrapContent = false
    private var fixedHeight = 0

    fun setWrapContent(wrapContent: Boolean) {
        this.wrapContent = wrapContent
        requestLayout()
    }

    fun setViewPagerHeight(height: Int) {
        fixedHeight = height
        requestLayout()
    }

    /** Sets [adapter] now when attached, else when the pager is attached. */
    fun setAdapterLazy(adapter: PagerAdapter) {
        if (isAttachedToWindow) setAdapter(adapter) else pendingAdapter = adapter
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pendingAdapter?.let {
            pendingAdapter = null
            setAdapter(it)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (fixedHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY)
        } else if (wrapContent) {
            var tallest = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                tallest = maxOf(tallest, child.measuredHeight)
            }
            heightSpec = MeasureSpec.makeMeasureSpec(tallest, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
