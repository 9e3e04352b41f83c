/*
 * Binds a team activity: handle calls bindTeamActivity without the base handle. That method sets
 * the title, a date line built from the start time and a participant count line.
 */
package app.ui.snippet

import android.text.format.DateUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.TeamActivitySnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import text.LocalizedText
import formatting.OoiFormatter

class TeamActivitySnippetHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    /**
     * The three views are declared non-null, so a layout without any of these ids makes
     * construction fail.
     */
    private val titleText: TextView = contentView.findViewById(R.id.snippet_title)
    private val teaserFirstText: TextView = contentView.findViewById(R.id.text_teaser_first)
    private val teaserSecondText: TextView = contentView.findViewById(R.id.text_teaser_second)

    private fun bindTeamActivity(snippet: TeamActivitySnippet) {
        titleText.text = snippet.title

        // Date text: weekday, numeric date with year, time
        val formatted = OoiFormatter.create(context).dateFormatter()
            .parse(snippet.timeOfStartActivity)
        // The parsed start time is formatted three times with different DateUtils flags, and the
        // parts are joined with a comma and a space.
        val dateText = "${formatted.format(DateUtils.FORMAT_SHOW_WEEKDAY)}, ${formatted.format(DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR)}, ${formatted.format(DateUtils.FORMAT_SHOW_TIME)}"

        teaserFirstText.text = dateText

        // Zero and one participants have their own strings. From two on, the count replaces {0};
        // for example, 5 participants give teamActivity_membersN with {0} set to 5.
        teaserSecondText.text = when (snippet.participants.size) {
            0 -> context.getString(R.string.teamActivity_members0)
            1 -> context.getString(R.string.teamActivity_members1)
            else -> LocalizedText.create(context, R.string.teamActivity_membersN)
                .withPlaceholder("{0}", snippet.participants.size.toString())
                .build()
        }
    }

    override fun handle(teamActivitySnippet: TeamActivitySnippet) {
        bindTeamActivity(teamActivitySnippet)
    }
}
