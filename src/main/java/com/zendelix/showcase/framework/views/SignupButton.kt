/*
 * Signup-styled StandardButton whose background is replaced by a GradientDrawable. The corner
 * radius comes from the SignupButton styleable, the fill comes from the theme's colorButtonNormal,
 * and the border is a 7dp transparent stroke.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue

import dimensions.DimensionUtils

import com.huawei.wearengine.R

import de.alpstein.alpregio.HochschwarzwaldAndroid.R as AppR

/**
 * Button view for the signup process.
 *
 */
internal class SignupButton(context: Context, attributeSet: AttributeSet) : StandardButton(context, attributeSet) {

    init {
        applyStyle(context, attributeSet)
    }

    /* Private */

    private fun applyStyle(context: Context, attrs: AttributeSet?) {
        val colorButtonNormal = TypedValue().also { typedValue ->
            context.theme.resolveAttribute(R.attr.colorButtonNormal, typedValue, true)
        }

        // data holds the resolved color int when the attribute resolves to a color.
        val colorButtonNormalValue = colorButtonNormal.data
        val typedArray = context.theme.obtainStyledAttributes(attrs, AppR.styleable.SignupButton, 0, 0)
        // Index 0: first attribute of the SignupButton styleable, used as corner radius
        val cornerRadius = typedArray.getDimensionPixelSize(
            0,
            0
        )
        // Recycled as soon as the single value is read, as TypedArray requires.
        typedArray.recycle()

        val drawable = GradientDrawable().also {
            // The default of 0 keeps the corners square.
            if (cornerRadius > 0) {
                it.cornerRadius = cornerRadius.toFloat()
            }

            // A transparent theme color leaves the drawable without a fill.
            if (colorButtonNormalValue != Color.TRANSPARENT) {
                it.color = ColorStateList.valueOf(colorButtonNormalValue)
            }

            it.setStroke(DimensionUtils.dpToPx(context, 7f), Color.TRANSPARENT)
        }

        // Set after StandardButton's constructor has run, so this replaces any background that it
        // or the XML applied.
        background = drawable
    }

}
