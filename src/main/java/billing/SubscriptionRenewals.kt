package billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.stubs.billing.AppStoreBilling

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

    private val purchaseState = MutableLiveData(PurchaseState.IDLE)
    private val renewalItems = MutableLiveData<List<RenewalItem>>()

    init {
        refresh()
    }

    fun getPurchaseState(): LiveData<PurchaseState> = purchaseState

    fun getRenewalItems(): LiveData<List<RenewalItem>> = renewalItems

    /** Reads the user's purchases from the store again. */
    fun refresh() {
        renewalItems.value = AppStoreBilling.queryPurchases().map { RenewalItem(it) }
    }

    /** Buys the product [skuId] through the store's purchase screen. */
    fun purchase(activity: Activity, skuId: String, skuTitle: String, contentId: String, sourceId: String) {
        purchaseState.value = PurchaseState.PREPARING_PURCHASE
        if (AppStoreBilling.launchPurchaseFlow(activity, skuId) != null) {
            purchaseState.value = PurchaseState.FINISHING_PURCHASE
            refresh()
        }
        purchaseState.value = PurchaseState.IDLE
    }

    /** Replaces the running subscription [oldSkuId] by [newSkuId]. */
    fun upgrade(activity: Activity, oldSkuId: String, newSkuId: String, oldSkuTitle: String, contentId: String, sourceId: String) {
        purchase(activity, newSkuId, oldSkuTitle, contentId, sourceId)
    }
}
