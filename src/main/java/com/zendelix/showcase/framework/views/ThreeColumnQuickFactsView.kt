package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.zendelix.navigation.R

/**
 * Three facts side by side, each a value over its label, such as "40 %" over "Achieved". A column
 * stays empty until its fact is set.
 */
class ThreeColumnQuickFactsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    enum class Position { FIRST, SECOND, THIRD }

    private val values = ArrayList<TextView>()
    private val labels = ArrayList<TextView>()

    init {
        orientation = HORIZONTAL
        repeat(Position.values().size) {
            val column = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
            }
            val value = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                setTypeface(typeface, Typeface.BOLD)
                gravity = Gravity.CENTER_HORIZONTAL
            }
            val label = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                gravity = Gravity.CENTER_HORIZONTAL
            }
            column.addView(value, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            column.addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(column, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            values.add(value)
            labels.add(label)
        }
    }

    /**
     * Shows [value] over [label] in the column at [position]; [isAccent] draws the value in the
     * accent colour, [iconRes] puts an icon before it.
     */
    fun setFact(position: Position, value: String?, label: String?, isAccent: Boolean, @DrawableRes iconRes: Int?) {
        val valueView = values[position.ordinal]
        valueView.text = value
        valueView.setTextColor(
            ContextCompat.getColor(context, if (isAccent) R.color.customer_colors__group_a else R.color.oa_black)
        )
        valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes ?: 0, 0, 0, 0)
        labels[position.ordinal].text = label
    }
}
