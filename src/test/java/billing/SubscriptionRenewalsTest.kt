package billing

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import billing.SubscriptionRenewals.PurchaseState
import org.junit.Assert.assertEquals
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
        billing.getPurchaseState().observe(activity) { states += it }

        billing.purchase(activity, "pro_subscription", "Pro", "pro", "paywall")

        assertEquals(listOf(PurchaseState.IDLE, PurchaseState.PREPARING_PURCHASE, PurchaseState.IDLE), states)
        assertEquals(0, billing.getRenewalItems().value!!.size)
    }
}
