/*
 * Fills a custom page list item with the base snippet binding and its teaser, which gets the whole
 * line limit.
 */
package app.ui.snippet

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.CustomPageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/** CustomPage */
class CustomPageViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    private val teaserView: TextView? = contentView.findViewById(R.id.text_teaser)

    override fun handle(customPageSnippet: CustomPageSnippet) {
        super.handle(customPageSnippet)
        bindTeaser(teaserView, customPageSnippet.teaserText)
    }

    override fun setMaxLines(maxLines: Int) {
        teaserView?.setMaxLines(maxLines)
    }

    /**
     * Reports no community rating for any custom page snippet, overriding the base check.
     */
    override fun hasCommunityRating(snippet: OoiSnippet): Boolean {
        return false
    }
}
