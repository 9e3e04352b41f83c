/*
 * Shows a preference category whose summary wraps over several lines instead of being cut to one,
 * by turning off single-line mode each time the row is bound.
 */
package com.zendelix.showcase.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.PreferenceCategory

import androidx.preference.PreferenceViewHolder

class MultilinePreferenceCategory(context: Context, attrs: AttributeSet?) : PreferenceCategory(context, attrs) {

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)

    val summaryView = holder.findViewById(android.R.id.summary) as TextView
    summaryView.isSingleLine = false
  }
}
