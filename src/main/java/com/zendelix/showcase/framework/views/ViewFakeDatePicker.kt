package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dimensions.DimensionUtils
import com.zendelix.navigation.R

/**
 * A field that looks like a date field (a framed text with a calendar mark) but holds no date: its
 * text is the heading, a tap is handled by its owner.
 */
class ViewFakeDatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        val padding = DimensionUtils.dpToPx(context, 12f)
        setPadding(padding, padding, padding, padding)
        setBackgroundResource(R.drawable.background_fake_date_picker)
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_calendar_24dp, 0)
        compoundDrawablePadding = padding
        isClickable = true
    }
}
