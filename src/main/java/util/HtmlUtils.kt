package util

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Texts of contents that come as HTML. */
object HtmlUtils {

    /** The styled text of the HTML; an absent text is empty. */
    @JvmStatic
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
}
