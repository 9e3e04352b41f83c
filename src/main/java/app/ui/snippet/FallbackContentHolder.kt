package app.ui.snippet

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter

/**
 * The card of the styles without typed content: the title (with distance and rating where the
 * layout has them). [showImages] false hides the image and [showText] false the title.
 */
class FallbackContentHolder @JvmOverloads constructor(
    private val contentView: ConstraintLayout,
    private val showImages: Boolean = true,
    private val showText: Boolean = true
) : SnippetViewHolder(contentView) {

    override fun bind(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, snippet: OoiSnippet) {
        super.bind(oax, glideRequests, formatter, snippet, true)
        contentView.findViewById<View>(com.huawei.wearengine.R.id.image)?.visibility = if (showImages) View.VISIBLE else View.GONE
        contentView.findViewById<View>(R.id.snippet_title)?.visibility = if (showText) View.VISIBLE else View.GONE
    }
}
