/*
 * Exercises SubscriptionRenewals, a view model obtained from a real activity, against
 * AppStoreBilling, whose purchase list each test sets. With an empty store the purchase flow
 * answers unpaid. With a matching purchase held, purchase reports the paid content type and
 * loadSkus reports ownership. The @After step empties the store so one test's purchase does not
 * reach the next.
 */
package billing

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import billing.SubscriptionRenewals.PurchaseState
import com.zendelix.stubs.billing.AppStoreBilling
import org.junit.After
import org.junit.Assert.assertEquals
import ud.PayedContentType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriptionRenewalsTest {

    @Test
    fun billingAnswersUnpaid() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val billing = ViewModelProvider(activity)[SubscriptionRenewals::class.java]
        val states = mutableListOf<PurchaseState>()
        // Observing with the activity as owner records each state change in order, starting with
        // the initial IDLE.
        billing.getPurchaseState().observe(activity) { states += it }

        billing.purchase(activity, "pro_subscription", "Pro", "pro", "paywall")

        // The flow goes back to IDLE without any purchased state, and leaves no renewal items and
        // no purchased content.
        assertEquals(listOf(PurchaseState.IDLE, PurchaseState.PREPARING_PURCHASE, PurchaseState.IDLE), states)
        assertEquals(0, billing.getRenewalItems().value!!.size)
        assertNull(billing.getPurchasedContent().value)
    }

    @Test
    fun aPurchaseTheStoreCompletesReportsItsPaidContent() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val billing = ViewModelProvider(activity)[SubscriptionRenewals::class.java]
        AppStoreBilling.setPurchases(listOf(AppStoreBilling.Purchase("pro_plus_subscription", "token", true)))

        // The store already holds the purchase, so the value is read straight after the call. The
        // product is mapped to SUBSCRIPTION_PRO_PLUS.
        billing.purchase(activity, "pro_plus_subscription", "Pro Plus", "pro_plus", "paywall")

        assertEquals(PayedContentType.SUBSCRIPTION_PRO_PLUS, billing.getPurchasedContent().value)
    }

    @After
    fun clearStore() = AppStoreBilling.setPurchases(emptyList())

    @Test
    fun paywallOffersAnswerUnpaidUnlessTheStoreHoldsThePurchase() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val billing = ViewModelProvider(activity)[SubscriptionRenewals::class.java]

        // The offer's LiveData has a value right after loadSkus returns. With an empty store the
        // offer is not owned, has no product info and is not available. It still carries the
        // source id from the list passed in.
        val offer = billing.loadSkus("pro_subscription", "Pro", listOf("spring")).value!!
        assertFalse(offer.isOwned())
        assertEquals(SubscriptionRenewals.Status.CURRENTLY_NOT_AVAILABLE, offer.status)
        assertNull(offer.productInfo())
        assertEquals("spring", offer.sourceId())

        AppStoreBilling.setPurchases(listOf(AppStoreBilling.Purchase("pro_subscription", "token", true)))
        // A null source list is accepted. With the purchase held, the status becomes
        // ALREADY_OWNS_PRODUCT.
        val owned = billing.loadSkus("pro_subscription", "Pro", null).value!!
        assertTrue(owned.isOwned())
        assertEquals(SubscriptionRenewals.Status.ALREADY_OWNS_PRODUCT, owned.status)
    }
}
