package app.ui.snippet

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.teaserTextOf
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter

/**
 * Large list card: category and region line and the teaser when the type has one. Every type
 * without a card of its own gets it, and the typed content holders extend it.
 */
open class OtherContentHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val categoryText: TextView? = contentView.findViewById(R.id.text_category)
    private val separatorText: TextView? = contentView.findViewById(R.id.text_separator)
    private val regionText: TextView? = contentView.findViewById(R.id.text_region)
    private val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)

    override fun bind(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, snippet: OoiSnippet) {
        super.bind(oax, glideRequests, formatter, snippet, false)
        bindCategoryAndRegion(categoryText, separatorText, regionText, snippet)
        bindTeaser(teaserText, snippet.teaserTextOf())
        // Last: the per-type handle() and the line arrangement.
        applyAfterLayout(snippet)
    }
}
