package app.ui.snippet

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.objects.ooi.snippet.LodgingSnippet
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/** Card of a lodging, laid out like [OtherContentHolder]'s, with the lodging's price. */
class LodgingContentHolder(contentView: ConstraintLayout) : OtherContentHolder(contentView) {
    private val priceText: TextView = contentView.findViewById(R.id.text_price)

    override fun handle(snippet: LodgingSnippet) {
        super.handle(snippet)
        bindPrice(priceText, snippet.priceInfo)
    }
}
