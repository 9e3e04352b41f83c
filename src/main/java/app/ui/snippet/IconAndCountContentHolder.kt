package app.ui.snippet

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter

/**
 * The small list row with the category icon (style 11): the title and, for a list, the number of
 * contents in it; other types show no count.
 */
class IconAndCountContentHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {
    private val countText: TextView? = contentView.findViewById(R.id.text_count)

    override fun bind(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, snippet: OoiSnippet) {
        super.bind(oax, glideRequests, formatter, snippet, true)
        val count = (snippet as? BasketSnippet)?.items?.size
        countText?.text = count?.toString()
        countText?.visibility = if (count != null) View.VISIBLE else View.GONE
    }
}
