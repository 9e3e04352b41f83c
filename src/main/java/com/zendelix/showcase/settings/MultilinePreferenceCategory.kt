package com.zendelix.showcase.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.PreferenceCategory

import b3.f_2

/**
 * This category's summary wraps onto several lines instead of being cut to one.
 */
class MultilinePreferenceCategory(context: Context, attrs: AttributeSet?) : PreferenceCategory(context, attrs) {

  override fun W(holder: f_2) {
    super.W(holder)

    val summaryView = holder.R(android.R.id.summary) as TextView
    summaryView.isSingleLine = false
  }
}
