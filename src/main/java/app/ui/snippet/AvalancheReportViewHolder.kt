/*
 * Binds an avalanche report snippet: after the shared base binding, it writes the report's
 * validFrom, parsed and formatted by the inherited dateFormatter, into the date view. It then
 * binds the teaser, and any line cap applies only to the teaser.
 */
package app.ui.snippet

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet

import de.alpstein.alpregio.HochschwarzwaldAndroid.R


class AvalancheReportViewHolder(
    contentView: ConstraintLayout
) : SnippetViewHolder(contentView) {

    private val dateText: TextView? = contentView.findViewById(R.id.text_date)

    private val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)

    override fun handle(avalancheSnippet: AvalancheReportSnippet) {
        super.handle(avalancheSnippet)

        dateText?.text = dateFormatter.parse(avalancheSnippet.report.validFrom).format(22)

        bindTeaser(teaserText, avalancheSnippet.teaserText)
    }

    override fun setMaxLines(maxLines: Int) {
        teaserText?.maxLines = maxLines
    }

}
