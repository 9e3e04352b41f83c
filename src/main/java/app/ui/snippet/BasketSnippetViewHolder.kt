/*
 * Binds a basket snippet row: handle writes the item count and a pluralized spoken description of
 * it, and bind tints the category icon black and picks its image. Baskets whose id matches one of
 * the fixed repository basket ids get a bundled drawable. Every other case loads the category icon
 * through Glide at low priority. Both methods call the superclass first, so shared snippet fields
 * are set before these views are touched.
 */
package app.ui.snippet

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import formatting.OoiFormatter
import text.LocalizedText
import androidx.core.content.ContextCompat
import com.bumptech.glide.Priority
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class BasketSnippetViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    /**
     * Both views are nullable because findViewById returns null when the inflated layout lacks the
     * id, and every use goes through ?. so such layouts simply skip that step.
     */
    val iconView: ImageView? = contentView.findViewById(R.id.image_large_category_icon)
    val countView: TextView? = contentView.findViewById(R.id.snippet_count)

    override fun handle(basketSnippet: BasketSnippet) {
        super.handle(basketSnippet)
        countView?.text = basketSnippet.items.size.toString()
        // The content description comes from a plural resource, so a screen reader hears a
        // quantity phrase for 3 items instead of the bare digit.
        countView?.contentDescription = LocalizedText.fromPlural(
            context,
            com.zendelix.navigation.R.plurals.entry_quantity,
            basketSnippet.items.size
        ).build()
    }

    override fun bind(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, snippet: OoiSnippet) {
        super.bind(oax, glideRequests, formatter, snippet)

        iconView?.let { imageView ->
            imageView.setColorFilter(ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_black))

            // Fixed icons apply only when the category's type is BASKET; other categories go
            // straight to the Glide path.
            if (snippet.category?.getOoiType() == OoiType.BASKET) {
                // Special baskets have their own fixed icon
                val resId = when (snippet.id) {
                    BasketsRepository.BasketId.MY_MAP.localId -> R.drawable.ic_my_map_24dp
                    BasketsRepository.BasketId.PLANNED.localId -> R.drawable.ic_eye_24dp
                    BasketsRepository.BasketId.DONE.localId -> R.drawable.ic_checkmark_24dp
                    BasketsRepository.BasketId.DEFAULT.localId -> R.drawable.ic_bookmark_24dp
                    else -> -1
                }
                if (resId != -1) {
                    // Clearing cancels any Glide load still pending for this reused view, so a
                    // late image cannot overwrite the fixed drawable; the return then skips the
                    // Glide load below.
                    glideRequests.clear(imageView)
                    imageView.setImageResource(resId)
                    return
                }
            }

            // If the category or its icon is null, nothing is loaded here and the view's current
            // image is left unchanged.
            snippet.category?.icon?.let { image ->
                glideRequests.load(OAImage.builder(image.id).build())
                    .priority(Priority.LOW)
                    .into(imageView)
            }
        }
    }

}
