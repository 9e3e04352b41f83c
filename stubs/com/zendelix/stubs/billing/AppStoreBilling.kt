package com.zendelix.stubs.billing

import android.app.Activity

/**
 * STAND-IN for the app store's billing service, which is not rebuilt: a store that sells nothing
 * and holds no purchases, so the app's billing always answers unpaid. A purchase flow ends with
 * nothing bought. Only a test's own call to [setPurchases] puts purchases in it.
 */
object AppStoreBilling {

    /** A purchase as the store reports it. */
    class Purchase(val productId: String, val purchaseToken: String, val isAutoRenewing: Boolean)

    @Volatile
    private var purchases: List<Purchase> = emptyList()

    /** The user's purchases in this store. */
    fun queryPurchases(): List<Purchase> = purchases

    /** Runs the store's purchase screen for the product; the purchase made, or null (none here). */
    fun launchPurchaseFlow(activity: Activity, productId: String): Purchase? =
        purchases.firstOrNull { it.productId == productId }

    /** For tests only: the purchases the store holds from now on. */
    fun setPurchases(purchases: List<Purchase>) {
        this.purchases = purchases
    }
}
