/*
 * Binds a point of interest by replacing the four-argument bind. It runs the base five-argument
 * bind with false, then sets category and region, shows the top-partner label only for top
 * partners and fills the teaser from teaserTextOf.
 */
package app.ui.snippet

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.isTopPartner
import app.extensions.teaserTextOf
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter

class PoiSnippetHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val contentLayout = contentView
    private val categoryText: TextView? = contentView.rootView.findViewById(R.id.text_category)
    private val separatorText: TextView? = contentView.rootView.findViewById(R.id.text_separator)
    private val regionText: TextView? = contentView.rootView.findViewById(R.id.text_region)
    private val topPartnerText: TextView? = contentView.rootView.findViewById(R.id.text_top_partner)
    private val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)

    override fun bind(
        oax: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        snippet: OoiSnippet
    ) {
        super.bind(oax, glideRequests, formatter, snippet, false)

        bindCategoryAndRegion(categoryText, separatorText, regionText, snippet)
        // Visibility is set on every bind, so a reused holder does not keep the label from an
        // earlier top partner.
        topPartnerText?.visibility = if (snippet.isTopPartner()) View.VISIBLE else View.GONE
        bindTeaser(teaserText, snippet.teaserTextOf())
        // applyAfterLayout is called explicitly and last, after the category, top-partner and
        // teaser views have their values.
        applyAfterLayout(snippet)
    }
}
