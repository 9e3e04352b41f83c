package ud

import android.content.Context
import androidx.annotation.StringRes
import com.zendelix.navigation.R

/** The app's paid contents: the id a subscription names ([payedContentId]) and the store product that sells it. */
enum class PayedContentType(
    val payedContentId: String,
    @StringRes private val productId: Int,
    @StringRes private val productTitle: Int,
) {
    SUBSCRIPTION_PRO("pro", R.string.billing__product_id_pro, R.string.billing__product_title_pro),
    SUBSCRIPTION_PRO_PLUS("pro_plus", R.string.billing__product_id_pro_plus, R.string.billing__product_title_pro_plus);

    /** The store's product id (SKU) for this content. */
    fun getProductId(context: Context): String = context.getString(productId)

    /** The product's name as the paywall and the store show it. */
    fun skuTitle(context: Context): String = context.getString(productTitle)

    /** Whether this app sells the content: its store product id is set. */
    fun isAvailable(context: Context): Boolean = getProductId(context).isNotBlank()

    /** The platform's id of this content. */
    fun toContentId(): ContentId? = ContentId.entries.firstOrNull { it.contentId == payedContentId }

    companion object {
        @JvmStatic
        fun fromPayedContentId(payedContentId: String?): PayedContentType? = entries.firstOrNull { it.payedContentId == payedContentId }
    }
}
