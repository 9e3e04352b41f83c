package billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.stubs.billing.AppStoreBilling
import ud.PayedContentType

/**
 * The app's in-app subscriptions: the purchases the store holds ([getRenewalItems]), the progress
 * of a purchase ([getPurchaseState]) and the offers' states ([Status]) and prices ([SkuData]).
 * Shared by the activity's fragments; the store is the billing stand-in.
 */
class SubscriptionRenewals(application: Application) : AndroidViewModel(application) {

    enum class Status {
        AVAILABLE,
        CURRENTLY_NOT_AVAILABLE,
        NOT_SUPPORTED,
        BILLING_CLIENT_ERROR,
        USER_NOT_LOGGED_IN,
        ALREADY_OWNS_PRODUCT,
    }

    enum class PurchaseState {
        IDLE,
        PREPARING_PURCHASE,
        FINISHING_PURCHASE,
    }

    /** One product's offer; prices are the store's formatted texts, periods ISO 8601 ("P1M"). */
    class SkuData(
        val status: Status,
        val price: String? = null,
        val billingPeriod: String? = null,
        val errorCode: String? = null,
        val introductoryPrice: String? = null,
        val introductoryPricePeriod: String? = null,
        val introductoryPriceCycles: Int = 0,
        val freeTrialPeriod: String? = null,
    )

    /** A purchase the store holds; the store lists only purchases that still run. */
    class RenewalItem(private val purchase: AppStoreBilling.Purchase) {
        fun getProductId(): String = purchase.productId
        fun isActive(): Boolean = true
        fun isAutoRenewing(): Boolean = purchase.isAutoRenewing
    }

    /**
     * A product's offer for the paywall: the store's [skuData], whether the user owns the product
     * and the offer it was looked up with ([sourceId]).
     */
    class SkuResult(val skuData: SkuData, private val owned: Boolean, private val sourceId: String) {
        val status: Status get() = skuData.status
        fun isOwned(): Boolean = owned

        /** The store's data of the product; null when the store does not sell it. */
        fun productInfo(): SkuData? = skuData.takeIf { it.status == Status.AVAILABLE || it.status == Status.ALREADY_OWNS_PRODUCT }

        /** The offer's price and period; null when the store names none. */
        fun offerInfo(): SkuData? = skuData.takeIf { it.price != null && it.billingPeriod != null }

        fun sourceId(): String = sourceId
    }

    private val purchaseState = MutableLiveData(PurchaseState.IDLE)
    private val renewalItems = MutableLiveData<List<RenewalItem>>()
    private val purchasedContent = MutableLiveData<PayedContentType>()

    init {
        refresh()
    }

    fun getPurchaseState(): LiveData<PurchaseState> = purchaseState

    fun getRenewalItems(): LiveData<List<RenewalItem>> = renewalItems

    /** The paid content of each purchase completed here. */
    fun getPurchasedContent(): LiveData<PayedContentType> = purchasedContent

    /** Reads the user's purchases from the store again. */
    fun refresh() {
        renewalItems.value = AppStoreBilling.queryPurchases().map { RenewalItem(it) }
    }

    /**
     * Looks up the store's offer of the product [skuId] ([skuTitle] names it), with the first of
     * [offerIds] if given. The store stand-in sells nothing: a product it does not hold as a
     * purchase is currently not available.
     */
    fun loadSkus(skuId: String, skuTitle: String, offerIds: List<String>?): LiveData<SkuResult> {
        val owned = AppStoreBilling.queryPurchases().any { it.productId == skuId }
        val status = if (owned) Status.ALREADY_OWNS_PRODUCT else Status.CURRENTLY_NOT_AVAILABLE
        return MutableLiveData(SkuResult(SkuData(status), owned, offerIds?.firstOrNull() ?: skuId))
    }

    /** Buys the product [skuId] through the store's purchase screen. */
    fun purchase(activity: Activity, skuId: String, skuTitle: String, contentId: String, sourceId: String) {
        purchaseState.value = PurchaseState.PREPARING_PURCHASE
        if (AppStoreBilling.launchPurchaseFlow(activity, skuId) != null) {
            purchaseState.value = PurchaseState.FINISHING_PURCHASE
            refresh()
            PayedContentType.fromPayedContentId(contentId)?.let { purchasedContent.value = it }
        }
        purchaseState.value = PurchaseState.IDLE
    }

    /** Replaces the running subscription [oldSkuId] by [newSkuId]. */
    fun upgrade(activity: Activity, oldSkuId: String, newSkuId: String, oldSkuTitle: String, contentId: String, sourceId: String) {
        purchase(activity, newSkuId, oldSkuTitle, contentId, sourceId)
    }
}
