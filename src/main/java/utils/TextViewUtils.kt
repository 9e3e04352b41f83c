package utils

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.widget.TextView
import dimensions.DimensionUtils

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

    /**
     * Shows [text] as a small label: [textColor] on a rounded [backgroundColor], with a 1 dp
     * border in [borderColor] unless that is -1.
     */
    @JvmStatic
    fun applyLabel(context: Context, label: TextView, text: String, textColor: Int, backgroundColor: Int, borderColor: Int) {
        label.text = text
        label.setTextColor(textColor)
        label.background = GradientDrawable().apply {
            cornerRadius = DimensionUtils.dpToPxFloat(context, 4f)
            setColor(backgroundColor)
            if (borderColor != -1) setStroke(DimensionUtils.dpToPx(context, 1f), borderColor)
        }
        val horizontal = DimensionUtils.dpToPx(context, 6f)
        val vertical = DimensionUtils.dpToPx(context, 2f)
        label.setPadding(horizontal, vertical, horizontal, vertical)
    }
}
