package utils

import android.text.Html
import android.widget.TextView

object TextViewUtils {
    /** Shows [text], or nothing for null. */
    @JvmStatic
    fun setText(textView: TextView?, text: CharSequence?) {
        textView?.text = text ?: ""
    }

    /**
     * Shows [text] (read as HTML when [isHtml]) and tells whether there was any; an empty text
     * leaves the view empty.
     */
    @JvmStatic
    @JvmOverloads
    fun applyText(textView: TextView?, text: String?, isHtml: Boolean = false): Boolean {
        if (textView == null) return false
        if (text.isNullOrBlank()) {
            textView.text = ""
            return false
        }
        textView.text = if (isHtml) Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT) else text
        return true
    }
}
