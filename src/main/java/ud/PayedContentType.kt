package ud

import android.content.Context
import androidx.annotation.StringRes
import com.zendelix.navigation.R

/** The app's paid contents: the id a subscription names ([payedContentId]) and the store product that sells it. */
enum class PayedContentType(val payedContentId: String, @StringRes private val productId: Int) {
    SUBSCRIPTION_PRO("pro", R.string.billing__product_id_pro),
    SUBSCRIPTION_PRO_PLUS("pro_plus", R.string.billing__product_id_pro_plus);

    /** The store's product id (SKU) for this content. */
    fun getProductId(context: Context): String = context.getString(productId)

    companion object {
        @JvmStatic
        fun fromPayedContentId(payedContentId: String?): PayedContentType? = entries.firstOrNull { it.payedContentId == payedContentId }
    }
}
