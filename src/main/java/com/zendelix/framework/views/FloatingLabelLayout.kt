package com.zendelix.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Holds a text field and shows the field's hint as a label above it once the field has text, so
 * the label stays readable while the user types.
 */
class FloatingLabelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val label = TextView(context).apply {
        textSize = 12F
        visibility = View.INVISIBLE
    }

    init {
        orientation = VERTICAL
        super.addView(label, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (child is EditText) {
            label.text = child.hint
            child.addTextChangedListener(object : utils.TextWatcherAdapter() {
                override fun onAfterTextChanged(s: android.text.Editable) {
                    label.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
                }
            })
            label.visibility = if (child.text.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }
}
