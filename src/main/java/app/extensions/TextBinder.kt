package app.extensions

import com.zendelix.framework.views.SelectionButton

/** Puts counts on buttons. */
object TextBinder {

    /** Shows [count] as the button's value on the right; no count (null) hides the value. */
    @JvmStatic
    fun bind(button: SelectionButton, count: Int?) {
        button.valueText = count?.toString()
    }
}
