package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The category line over a tour's elevation pages; it moves along while the pages are swiped, so
 * it stays with the page it belongs to.
 */
class CategoryInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Float, positionOffsetPixelsDisplacement: Int) {
        translationX = -positionOffsetPixelsDisplacement.toFloat()
    }
}
