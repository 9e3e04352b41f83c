/*
 * Inflates view_divider into a FrameLayout and, when asked, sets the top and/or bottom margin of
 * its divider_view child to zero. The three-argument constructor is for dividers built in code;
 * the XML constructor keeps both margins.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class DividerView : FrameLayout {

    constructor(context: Context, hasTopMargin: Boolean, hasBottomMargin: Boolean) : this(context, null, 0, hasTopMargin, hasBottomMargin)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, defStyleAttr = 0)

    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        hasTopMargin: Boolean = true,
        hasBottomMargin: Boolean = true
    ) : super(context, attrs, defStyleAttr) {
        inflateWithMargins(context, hasTopMargin, hasBottomMargin)
    }

    fun inflateWithMargins(context: Context, hasTopMargin: Boolean, hasBottomMargin: Boolean) {
        val view = inflate(context, R.layout.view_divider, this)

        // Layout params are changed only when at least one margin should be dropped. Any margin
        // still requested keeps the value from the layout file, and reassigning layoutParams
        // requests a new layout.
        if (!hasTopMargin || !hasBottomMargin) {
            val divider = view.findViewById<View>(R.id.divider_view)
            val dividerParams = divider.layoutParams as FrameLayout.LayoutParams

            if (!hasTopMargin) {
                dividerParams.topMargin = 0
            }
            if (!hasBottomMargin) {
                dividerParams.bottomMargin = 0
            }

            divider.layoutParams = dividerParams
        }
    }
}
