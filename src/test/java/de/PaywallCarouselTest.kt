package de

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.work.testing.WorkManagerTestInitHelper
import app.navigation.OoiNavigation
import billing.SubscriptionRenewals
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.views.StandardButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaywallCarouselTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theOffersAnswerUnpaidAndBuyNothing() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(TestHost::class.java).setup()
        val activity = controller.get()
        val billing = ViewModelProvider(activity)[SubscriptionRenewals::class.java]
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()

        // The app's way to the paywall ("become pro").
        OoiNavigation.openBecomePro(host)
        val paywall = { activity.supportFragmentManager.findFragmentByTag(PaywallCarouselDialogFragment::class.java.name) }
        idleUntil { paywall()?.view?.findViewById<StandardButton>(R.id.highlightedButton)?.text?.isNotEmpty() == true }

        val offer = paywall()!!.requireView().findViewById<StandardButton>(R.id.highlightedButton)
        // The store stand-in has no price: the button names the product and that the price is missing.
        assertTrue(offer.text.toString(), offer.text.contains(activity.getString(R.string.error_price)))
        offer.performClick()
        assertEquals(activity.getString(R.string.not_available), ShadowToast.getTextOfLatestToast())
        assertEquals(SubscriptionRenewals.PurchaseState.IDLE, billing.getPurchaseState().value)
        assertEquals(0, billing.getRenewalItems().value!!.size)
        controller.pause().stop().destroy()
    }
}
