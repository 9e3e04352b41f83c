/*
 * Binds an event entry: handle runs the base binding, then fills category and region, the next
 * date, a hint when more dates follow, the preregistration flag and the organizer lines. The
 * category, separator, region and source views are looked up from the root view of the content
 * layout. The other views are looked up inside the content layout itself.
 */
package app.ui.snippet

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.EventSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import text.LocalizedText

class EventSnippetHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val categoryText: TextView? = contentView.rootView.findViewById(R.id.text_category)
    private val separatorText: TextView? = contentView.rootView.findViewById(R.id.text_separator)
    private val regionText: TextView? = contentView.rootView.findViewById(R.id.text_region)
    private val moreDatesCountText: TextView? = contentView.findViewById(R.id.text_more_dates_count)
    private val dateText: TextView? = contentView.findViewById(R.id.text_date)
    private val preregistrationText: TextView? =
        contentView.findViewById(R.id.text_preregistration_required)
    private val sourceText: TextView? = contentView.rootView.findViewById(R.id.text_source)
    private val organizerText: TextView? = contentView.findViewById(R.id.text_organizer)

    override fun handle(eventSnippet: EventSnippet) {
        super.handle(eventSnippet)

        bindCategoryAndRegion(categoryText, separatorText, regionText, eventSnippet)

        bindTeaser(dateText, eventSnippet.nextDates.getOrNull(0)?.text)
        // The more-dates hint gets text only when there are at least two next dates. For example,
        // size 3 gives the snippet_other_dates string, while size 1 or a null list passes null.
        bindTeaser(moreDatesCountText, if ((eventSnippet.nextDates?.size ?: 0) > 1) context.getString(R.string.snippet_other_dates) else null)

        preregistrationText?.visibility =
            if (eventSnippet.registrationInfo?.hasLabel(Label.REGISTRATION_REQUIRED) == true) View.VISIBLE else View.GONE

        val organizerName = eventSnippet.organizer?.name
        // A null or blank organizer name empties the source line and hides the organizer line.
        // Otherwise both lines get the name, each through a different string resource.
        if (organizerName.isNullOrBlank()) {
            sourceText?.text = ""
            organizerText?.visibility = View.GONE
        } else {
            sourceText?.text =
                LocalizedText.create(context, R.string.snippet_organizer)
                    .arg(eventSnippet.organizer.name)
                    .build()
            organizerText?.visibility = View.VISIBLE
            organizerText?.text =
                LocalizedText.create(context, R.string.by_publisher)
                    .arg(organizerName)
                    .build()
            // Zero ids remove any compound drawables from the organizer line.
            organizerText?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }
}
