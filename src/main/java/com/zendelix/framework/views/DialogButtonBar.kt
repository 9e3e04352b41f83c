/*
 * Lays out a dialog's two buttons side by side against the end edge, a cancel-labelled one and
 * then an ok-labelled one; the dialog supplies each click listener through the setters, and null
 * removes it.
 */
package com.zendelix.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout

/** The buttons row of the app's own dialogs: a negative (cancel) and a positive (ok) button. */
class DialogButtonBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val negativeButton = Button(context).apply { setText(android.R.string.cancel) }
    private val positiveButton = Button(context).apply { setText(android.R.string.ok) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.END
        // The order of the addView calls puts the negative button before the positive one in
        // reading order.
        addView(negativeButton)
        addView(positiveButton)
    }

    fun setPositiveButtonClickListener(listener: OnClickListener?) {
        positiveButton.setOnClickListener(listener)
    }

    fun setNegativeButtonClickListener(listener: OnClickListener?) {
        negativeButton.setOnClickListener(listener)
    }
}
