/*
 * Fills a condition list item with one line holding a date and a region, joined by a separator,
 * followed by the teaser. The date comes from validFrom when it is set, else from dayOfInspection.
 * Because date and region share one line, they add at most one to visibleLineCount.
 */
package app.ui.snippet

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.ConditionSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import text.LocalizedText

/** Condition */
class ConditionViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    private val dayView: TextView? = contentView.findViewById(R.id.text_day_of_inspection)
    private val separatorView: TextView? = contentView.findViewById(R.id.text_separator)
    private val regionView: TextView? = contentView.findViewById(R.id.text_region)

    private val teaserView: TextView? = contentView.findViewById(R.id.text_teaser)

    override fun handle(snippet: ConditionSnippet) {
        super.handle(snippet)

        var shouldIncreaseVisibleLine = false

        // validFrom takes priority over dayOfInspection and is shown as a localized "from" phrase
        // on a light gray background.
        if (snippet.validFrom != null) {
            val date = dateFormatter.parse(snippet.validFrom).format(131092)
            dayView?.visibility = View.VISIBLE
            dayView?.text = LocalizedText.create(context, R.string.date_from_active).arg(date).build()

            dayView?.setBackgroundColor(context.getColor(R.color.oa_light_gray))
            shouldIncreaseVisibleLine = true

        } else if (snippet.dayOfInspection == null) {
            dayView?.visibility = View.GONE

        } else {
            dayView?.visibility = View.VISIBLE
            dayView?.text = dateFormatter.parse(snippet.dayOfInspection).format(131092)

            // Clears the gray background the view may still have from an earlier validFrom
            // snippet.
            dayView?.background = null
            shouldIncreaseVisibleLine = true
        }

        val region = snippet.primaryRegion?.title
        if (region != null) {
            regionView?.text = region
            regionView?.visibility = View.VISIBLE

            // The separator shows only when a date comes before the region; a region on its own
            // needs none.
            if (shouldIncreaseVisibleLine) {
                separatorView?.visibility = View.VISIBLE
            } else {
                separatorView?.visibility = View.GONE
            }

            shouldIncreaseVisibleLine = true
        } else {
            regionView?.visibility = View.GONE
            separatorView?.visibility = View.GONE
        }

        // The count rises once even when both date and region are shown.
        if (shouldIncreaseVisibleLine) {
            visibleLineCount++
        }

        bindTeaser(teaserView, snippet.teaserText)
    }


    /**
     * Unlike CommentViewHolder, this gives the full maxLines to the teaser.
     */
    override fun setMaxLines(maxLines: Int) {
        teaserView?.setMaxLines(maxLines)
    }
}
