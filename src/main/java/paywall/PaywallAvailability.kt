package paywall

import android.content.Context
import com.zendelix.navigation.R
import com.zendelix.stubs.billing.AppStoreBilling
import ud.PayedContentType

/** Whether this app sells its subscriptions in the app, so that paid features lead to the paywall. */
object PaywallAvailability {
    @Volatile
    private var available: Boolean? = null

    /**
     * Works out at the app's start whether the paywall is offered: in-app purchases are on and the
     * app names a store product for one of its paid contents. [isAvailable] answers from it.
     */
    @JvmStatic
    fun initialize(context: Context) {
        available = lookUp(context)
    }

    @JvmStatic
    fun isAvailable(context: Context): Boolean = available ?: lookUp(context)

    private fun lookUp(context: Context): Boolean =
        context.resources.getBoolean(R.bool.in_app_purchases__enabled) && PayedContentType.entries.any { it.isAvailable(context) }

    /** Whether the store holds a purchase of one of the app's paid contents; nothing else unlocks. */
    @JvmStatic
    fun isUnlocked(context: Context): Boolean {
        val productIds = PayedContentType.entries.map { it.getProductId(context) }
        return AppStoreBilling.queryPurchases().any { it.productId in productIds }
    }
}
