/*
 * Binds a facility entry: handle runs the base binding, then sets the open-tasks indicator and
 * shows or hides the last-inspection, last-modified and location rows. Each row is a label view
 * plus a value view that are toggled together. Every row that is shown adds one to
 * visibleLineCount. The open-tasks row always counts, so one call adds between 1 and 4.
 */
package app.ui.snippet

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.FacilitySnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import java.text.DateFormat
import java.util.Date

class FacilitySnippetHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val openTasksNumberText: TextView? =
        contentView.findViewById(R.id.text_open_tasks_number)
    private val lastInspectionText: TextView? = contentView.findViewById(R.id.text_last_inspection)
    private val lastInspectionDateText: TextView? = contentView.findViewById(R.id.text_last_inspection_date)
    private val lastModifiedText: TextView? = contentView.findViewById(R.id.text_last_modified)
    private val lastModifiedDateText: TextView? = contentView.findViewById(R.id.text_last_modified_date)
    private val locationText: TextView? = contentView.findViewById(R.id.text_location)
    private val locationNumberText: TextView? = contentView.findViewById(R.id.text_location_number)

    override fun handle(facilitySnippet: FacilitySnippet) {
        super.handle(facilitySnippet)

        // The start-side drawable is a red circle when there are open tasks and a green one
        // otherwise; the text below picks the matching string.
        openTasksNumberText?.setCompoundDrawablesWithIntrinsicBounds(
            if (facilitySnippet.hasOpenTasks()) R.drawable.ic_circle_red else R.drawable.ic_circle_green,
            0,
            0,
            0
        )
        openTasksNumberText?.text = context.resources.getString(if (facilitySnippet.hasOpenTasks()) R.string.openTasks else R.string.no_open_tasks)
        visibleLineCount++

        if (facilitySnippet.dayOfInspection != null) {
            lastInspectionText?.visibility = View.VISIBLE
            lastInspectionDateText?.visibility = View.VISIBLE
            // dateFormatter turns the raw value into a date object. Its millis are then
            // re-rendered in the device locale's medium date style.
            val date = dateFormatter.parse(facilitySnippet.dayOfInspection)
            lastInspectionDateText?.text = DateFormat.getDateInstance(DateFormat.MEDIUM)
                .format(Date(date.toMillis()))
            visibleLineCount++
        } else {
            lastInspectionText?.visibility = View.GONE
            lastInspectionDateText?.visibility = View.GONE
        }

        // The last-modified date comes from meta.timestamp. A null meta or timestamp hides the row
        // just as a null value does. A present value is shown in the same medium date style as the
        // inspection date.
        if (facilitySnippet.meta?.timestamp?.lastModifiedAt != null) {
            val date = dateFormatter.parse(facilitySnippet.meta.timestamp.lastModifiedAt)
            lastModifiedDateText?.text = DateFormat.getDateInstance(DateFormat.MEDIUM)
                .format(Date(date.toMillis()))
            lastModifiedDateText?.visibility = View.VISIBLE
            lastModifiedText?.visibility = View.VISIBLE
            visibleLineCount++
        } else {
            lastModifiedDateText?.visibility = View.GONE
            lastModifiedText?.visibility = View.GONE
        }

        // Only a null location number hides the row; a present value is shown without any
        // formatting.
        if (facilitySnippet.locationNumber != null) {
            locationNumberText?.text = facilitySnippet.locationNumber
            locationNumberText?.visibility = View.VISIBLE
            locationText?.visibility = View.VISIBLE
            visibleLineCount++
        } else {
            locationNumberText?.visibility = View.GONE
            locationText?.visibility = View.GONE
        }
    }
}
