package widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import dimensions.DimensionUtils

/**
 * One choosable licence: a radio button and the licence's title. The whole row takes the click;
 * the button only shows whether the licence is the chosen one.
 */
class LicenseOptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val radioButton = RadioButton(context).apply {
        isClickable = false
        isFocusable = false
    }
    private val textView = TextView(context)

    /** The licence's title. */
    var text: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        val padding = DimensionUtils.dpToPx(context, 8f)
        setPadding(0, padding, 0, padding)
        addView(radioButton)
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Checks or unchecks the option's radio button. */
    fun setRadioButton(checked: Boolean) {
        radioButton.isChecked = checked
    }

    fun isChecked(): Boolean = radioButton.isChecked
}
