/*
 * Styles a text view as a chip by giving it a GradientDrawable background with 16 dp corners,
 * fixed padding and a single line. The color property is the one place the background colour is
 * set, and setColorRes resolves a resource through it. The icon is a relative compound drawable,
 * so it sits at the start edge in either layout direction.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import dimensions.DimensionUtils

/**
 * A rounded chip: a single line of text on a [color]ed background, with an optional icon before
 * the text.
 */
class ChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /**
     * This single drawable stays the background, so recolouring it changes the chip without
     * replacing the background.
     */
    private val shape = GradientDrawable().apply { cornerRadius = DimensionUtils.dpToPxFloat(context, 16f) }

    @get:ColorInt
    var color: Int = 0
        set(value) {
            field = value
            shape.setColor(value)
        }

    init {
        val horizontal = DimensionUtils.dpToPx(context, 10f)
        val vertical = DimensionUtils.dpToPx(context, 4f)
        setPadding(horizontal, vertical, horizontal, vertical)
        compoundDrawablePadding = DimensionUtils.dpToPx(context, 4f)
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        background = shape
    }

    fun setColorRes(@ColorRes colorRes: Int) {
        color = ContextCompat.getColor(context, colorRes)
    }

    fun setTextColorRes(@ColorRes colorRes: Int) {
        setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /** Shows [icon] at [size] pixels square before the text. */
    fun setIcon(icon: Drawable, size: Int) {
        // setCompoundDrawablesRelative uses the drawable's current bounds, so they must be set
        // first, otherwise the icon may not appear.
        icon.setBounds(0, 0, size, size)
        setCompoundDrawablesRelative(icon, null, null, null)
    }
}
