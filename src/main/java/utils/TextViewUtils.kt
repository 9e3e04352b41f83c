package utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ReplacementSpan
import android.widget.TextView
import androidx.core.graphics.ColorUtils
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

    /**
     * Shows [text] as "key: value": the key (up to and with the first ':') in [keyColor], the rest
     * in [valueColor]. A [tabCharCount] above 0 pads the key to that many characters; a
     * [maxLineCount] above 0 limits the lines, ending with an ellipsis.
     */
    @JvmStatic
    fun applyStyledText(context: Context, textView: TextView, text: String, keyColor: Int, valueColor: Int, tabCharCount: Int = -1, maxLineCount: Int = -1) {
        textView.text = styled(text, keyColor, valueColor, tabCharCount)
        if (maxLineCount > 0) {
            textView.maxLines = maxLineCount
            textView.ellipsize = TextUtils.TruncateAt.END
        }
    }

    /**
     * As [applyStyledText], after a divider dot in [keyColor]. A text without a key in a colour
     * lighter than [keyColor] (a flag such as TRACK: white on grey) lies on [keyColor].
     */
    @JvmStatic
    fun applyText(context: Context, textView: TextView, text: String, keyColor: Int, valueColor: Int, tabCharCount: Int) {
        val divider = SpannableString("\u00B7 ").apply { setSpan(ForegroundColorSpan(keyColor), 0, length, 0) }
        val value = styled(text, keyColor, valueColor, tabCharCount)
        if (':' !in text && ColorUtils.calculateLuminance(valueColor) > ColorUtils.calculateLuminance(keyColor)) value.setSpan(BackgroundColorSpan(keyColor), 0, value.length, 0)
        textView.text = TextUtils.concat(divider, value)
    }

    private fun styled(text: String, keyColor: Int, valueColor: Int, tabCharCount: Int): SpannableString {
        val keyEnd = text.indexOf(':') + 1
        val key = if (tabCharCount > 0) text.substring(0, keyEnd).padEnd(tabCharCount) else text.substring(0, keyEnd)
        return SpannableString(key + text.substring(keyEnd)).apply {
            setSpan(ForegroundColorSpan(keyColor), 0, key.length, 0)
            setSpan(ForegroundColorSpan(valueColor), key.length, length, 0)
        }
    }

    /**
     * Adds [label] to the text that [textView] shows, as a chip of [textColor] on a rounded
     * [backgroundColor] (with a border in [borderColor] unless that is -1), its text scaled by
     * [scale]; before the text when [atStart], else after it.
     */
    @JvmStatic
    fun fitText(context: Context, textView: TextView, label: String, backgroundColor: Int, textColor: Int, borderColor: Int, scale: Float, atStart: Boolean) {
        val chip = SpannableString(label).apply {
            setSpan(LabelSpan(DimensionUtils.dpToPxFloat(context, 4f), backgroundColor, textColor, borderColor, scale), 0, length, 0)
        }
        val text = textView.text ?: ""
        textView.text = if (atStart) TextUtils.concat(chip, " ", text) else TextUtils.concat(text, " ", chip)
    }

    private class LabelSpan(val radius: Float, val backgroundColor: Int, val textColor: Int, val borderColor: Int, val scale: Float) : ReplacementSpan() {
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            (scaled(paint).measureText(text, start, end) + 2 * radius).toInt()

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val small = scaled(paint)
            val rect = RectF(x, y + small.ascent() - radius / 2, x + getSize(paint, text, start, end, null), y + small.descent() + radius / 2)
            small.color = backgroundColor
            canvas.drawRoundRect(rect, radius, radius, small)
            if (borderColor != -1) {
                canvas.drawRoundRect(rect, radius, radius, Paint(small).apply { style = Paint.Style.STROKE; color = borderColor })
            }
            small.color = textColor
            canvas.drawText(text, start, end, x + radius, y.toFloat(), small)
        }

        private fun scaled(paint: Paint) = Paint(paint).apply { textSize = paint.textSize * scale }
    }
}

/** Sets [text] when it has visible characters and says whether it did; blank text leaves the view as it was. */
fun TextView.setTextIfAvailable(text: CharSequence?): Boolean {
    if (text.isNullOrBlank()) {
        return false
    }
    this.text = text
    return true
}
