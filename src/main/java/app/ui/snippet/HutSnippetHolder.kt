/*
 * Binds a hut entry: handle runs the base binding, then category and region, a bed count row, an
 * altitude row and the open state through bindOpenStateDefault. Each of the two rows is shown only
 * when it has a value, and then it adds one to visibleLineCount.
 */
package app.ui.snippet

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.HutSnippet
import com.zendelix.showcase.content.verbose.views.PropertyView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class HutSnippetHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val categoryText: TextView? = contentView.findViewById(R.id.text_category)
    private val separatorText: TextView? = contentView.findViewById(R.id.text_separator)
    private val regionText: TextView? = contentView.findViewById(R.id.text_region)
    private val bedCountText: TextView? = contentView.findViewById(R.id.text_bed_count)
    private val altitudeText: TextView? = contentView.findViewById(R.id.text_altitude)
    private val closedLabel: PropertyView? = contentView.findViewById(R.id.text_closed_label)

    override fun handle(hutSnippet: HutSnippet) {
        super.handle(hutSnippet)

        bindCategoryAndRegion(categoryText, separatorText, regionText, hutSnippet)

        // A bed count of 0 or below hides the row. For example, 12 is turned into a string by
        // integerToString and put into snippet_bed_count.
        if (hutSnippet.bedCount > 0) {
            bedCountText?.visibility = View.VISIBLE
            bedCountText?.text = newTextBuilder(R.string.snippet_bed_count)
                .arg(integerToString(hutSnippet.bedCount))
                .build()
            visibleLineCount++
        } else {
            bedCountText?.visibility = View.GONE
        }

        // Without an altitude, the row is hidden. Otherwise the text from assets is
        // passed as a formatted argument.
        if (hutSnippet.point.hasAltitude()) {
            altitudeText?.visibility = View.VISIBLE
            altitudeText?.text = newTextBuilder(R.string.snippet_height)
                .arg(assets.format(hutSnippet.point.altitude))
                .build()
            visibleLineCount++
        } else {
            altitudeText?.visibility = View.GONE
        }

        // Unlike the gastronomy holder, no opening text resource is passed here, so the default
        // variant is used.
        bindOpenStateDefault(closedLabel, hutSnippet.openState)
    }
}
