/*
 * Shows only a title: the four-argument bind with nullable arguments sets the title text and does
 * not call the base bind.
 */
package app.ui.snippet

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter

class TitleSnippetHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val titleText: TextView = contentView.findViewById(R.id.snippet_title)

    override fun bind(
        oax: OAX?,
        requests: GlideRequests?,
        formatter: OoiFormatter?,
        snippet: OoiSnippet?
    ) {
        // A null snippet sets the title text to null.
        titleText.text = snippet?.title
    }

}
