package text

import androidx.core.text.HtmlCompat

/**
 * Text that the server sends as HTML (such as a challenge's terms), made readable on screen.
 */
object RichText {

    /** The text with its markup applied: links, emphasis and paragraphs. */
    @JvmStatic
    fun parse(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
}
