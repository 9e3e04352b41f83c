/*
 * Shows one key/value style line of text inside a LinearLayout that wraps a single TextView.
 * Construction inflates the layout, applies an optional pixel text size read from the PropertyView
 * styleable, and opts the text out of forced dark mode. All public show* helpers turn resource ids
 * or default colors into arguments for setStyledText. setStyledText clears the text and then
 * delegates to TextViewUtils, choosing the helper by the divider flag.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import utils.TextViewUtils

class PropertyView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    private val textView: TextView

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {

        inflate(context, R.layout.view_property, this)

        textView = findViewById(R.id.property_text_view)

        // Index 0 is the first attribute declared in the PropertyView styleable. The default of 0
        // means "not set". A value of 14sp on a 3x density screen comes back as 42 pixels.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.PropertyView, defStyleAttr, 0)
        val textSize = try {
            attributes.getDimensionPixelSize(0, 0)
        } finally {
            attributes.recycle()
        }

        // The size is applied in pixels because getDimensionPixelSize has already converted it.
        // Using SP here would scale it a second time. Zero leaves the layout's own size.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }

        // isForceDarkAllowed exists only from API 29, so the guard keeps older devices from
        // calling a missing method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.isForceDarkAllowed = false
        }
    }

    fun clearText() {

        textView.text = ""
    }

    fun showText(string: String, @ColorInt keyColor: Int, @ColorInt valueColor: Int) {

        setStyledText(string, keyColor, valueColor)
    }

    fun showResourceText(@StringRes resId: Int, @ColorInt keyColor: Int, @ColorInt valueColor: Int, showDivider: Boolean = false) {

        val string = resources.getString(resId)

        setStyledText(string, keyColor, valueColor, showDivider)
    }

    fun showTextWithFlag(
        string: String,
        @ColorInt keyColor: Int,
        @ColorInt valueColor: Int,
        showDivider: Boolean,
    ) {

        setStyledText(string, keyColor, valueColor, showDivider)
    }

    /**
     * Resolves the string and then uses the default pair of colors from showTextWithDivider.
     */
    fun showResourceTextWithDefaultColors(@StringRes resId: Int, showDivider: Boolean = false) {

        val string = resources.getString(resId)

        showTextWithDivider(string, showDivider)
    }

    /**
     * The key is drawn in the gray divider color and the value in black, both read from color
     * resources at call time.
     */
    fun showTextWithDivider(string: String, showDivider: Boolean) {

        setStyledText(
            string,
            ContextCompat.getColor(context, R.color.oa_gray_divider),
            ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_black),
            showDivider
        )
    }

    fun showResourceTextWithDivider(@StringRes resId: Int, @ColorInt valueColor: Int, showDivider: Boolean = false) {

        val string = resources.getString(resId)

        setStyledText(
            string,
            ContextCompat.getColor(context, R.color.oa_gray_divider),
            valueColor,
            showDivider
        )
    }

    /**
     * tabCharCount and maxLineCount default to -1 and are passed through unchanged. maxLineCount
     * reaches only applyStyledText, so it has no effect when showDivider is true.
     */
    fun setStyledText(
        string: String,
        @ColorInt keyColor: Int,
        @ColorInt valueColor: Int,
        showDivider: Boolean = false,
        tabCharCount: Int = -1,
        maxLineCount: Int = -1
    ) {

        // Starts from empty text before either TextViewUtils helper writes to the view.
        clearText()

        val context = context
        if (showDivider) {
            TextViewUtils.applyText(context, textView, string, keyColor, valueColor, tabCharCount)
        } else {
            TextViewUtils.applyStyledText(context, textView, string, keyColor, valueColor, tabCharCount, maxLineCount)
        }
    }
}
