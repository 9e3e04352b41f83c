/*
 * Binds a gastronomy entry: handle runs the base binding, then fills category, region and teaser.
 * It then hands the open state to bindOpenState together with the closed-label view and the
 * openTime_todayOpened string.
 */
package app.ui.snippet

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.GastronomySnippet
import com.zendelix.showcase.content.verbose.views.PropertyView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class GastronomySnippetHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val categoryText: TextView? = contentView.findViewById(R.id.text_category)
    private val separatorText: TextView? = contentView.findViewById(R.id.text_separator)
    private val regionText: TextView? = contentView.findViewById(R.id.text_region)
    private val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)
    private val closedLabel: PropertyView? = contentView.findViewById(R.id.text_closed_label)

    override fun handle(gastronomySnippet: GastronomySnippet) {
        super.handle(gastronomySnippet)

        bindCategoryAndRegion(categoryText, separatorText, regionText, gastronomySnippet)
        bindTeaser(teaserText, gastronomySnippet.teaserText)

        bindOpenState(
            closedLabel,
            gastronomySnippet.openState,
            R.string.openTime_todayOpened
        )
    }

    /**
     * Only the teaser is limited; category, region and the closed label ignore the max line
     * setting.
     */
    override fun setMaxLines(maxLines: Int) {
        teaserText?.maxLines = maxLines
    }

}
