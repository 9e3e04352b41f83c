/*
 * Binds a guide entry with the base binding plus a teaser, limits only the teaser's lines and
 * reports no community rating.
 */
package app.ui.snippet

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.GuideSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class GuideSnippetHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)

    override fun handle(guideSnippet: GuideSnippet) {
        super.handle(guideSnippet)

        bindTeaser(teaserText, guideSnippet.teaserText)
    }

    override fun setMaxLines(maxLines: Int) {
        teaserText?.maxLines = maxLines
    }

    /**
     * Returns false for any snippet, whatever its content.
     */
    override fun hasCommunityRating(snippet: OoiSnippet) = false

}
