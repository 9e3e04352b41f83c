/*
 * Card holding a PercentageView and a TextView inflated from view_progress_button. setPercentage
 * feeds the same integer to the drawing and to a formatted label, and setColors replaces the two
 * colors set at construction.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import formatting.OoiFormatter

/**
 * CardView displaying a percentage value
 */
class ProgressIndicatorButton constructor(context: Context,
                                          attrs: AttributeSet? = null) : CardView(context, attrs) {

    private val percentageView: PercentageView
    private val percentageText: TextView

    init {
        // attachToRoot is true, so the layout's views become children of this card and the
        // returned view is the card itself.
        val view = LayoutInflater.from(context).inflate(R.layout.view_progress_button, this, true)
        percentageView = view.findViewById<PercentageView>(R.id.percentage_view).apply {
            setColorOne(R.color.progress_button_color_one)
            setColorTwo(R.color.progress_button_color_two)
        }
        percentageText = view.findViewById<TextView>(R.id.percentage)
    }

    fun setColors(@ColorRes colorOne: Int, @ColorRes colorTwo: Int) {
        percentageView.setColorOne(colorOne)
        percentageView.setColorTwo(colorTwo)
    }

    fun setPercentage(percentage: Int) {
        percentageView.setPercentage(percentage)
        // A new OoiFormatter is built on each call; the label is its percent formatting of the raw
        // integer.
        percentageText.text = OoiFormatter.create(context).percentFormatter().format(percentage).text()
    }
}
