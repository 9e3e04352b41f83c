/*
 * Drives the paywall the way the app opens it. openPaywall adds a plain host fragment to a test
 * activity and asks OoiNavigation to open the become-pro screen. It then finds the
 * PaywallCarouselDialogFragment by its class-name tag and waits until its highlighted button shows
 * text. One test clicks that button and checks the toast and the SubscriptionRenewals view model.
 * The other test signs a user in and syncs first, then waits for a Pro+ offer.
 */
package de

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.work.testing.WorkManagerTestInitHelper
import app.navigation.OoiNavigation
import billing.SubscriptionRenewals
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.framework.views.StandardButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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

    @Before
    fun initWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())

    /** Opens the paywall the app's way ("become pro") on a host activity; gives the activity and the paywall's highlighted button, once it has a text. */
    private fun openPaywall(text: String = ""): Pair<TestHost, StandardButton> {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val host = Fragment()
        // commitNow attaches the host at once, so openBecomePro gets a fragment that is already
        // added.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        OoiNavigation.openBecomePro(host)
        // This is a lambda rather than a value because the dialog and its view appear only later.
        // Each call looks them up again and gives null until then.
        val offer = { activity.supportFragmentManager.findFragmentByTag(PaywallCarouselDialogFragment::class.java.name)?.view?.findViewById<StandardButton>(R.id.highlightedButton) }
        // With the default empty text, contains("") is always true, so any non-empty button text
        // ends the wait. With openPaywall("Pro+"), the wait lasts until the text contains Pro+.
        idleUntil { offer()?.text?.isNotEmpty() == true && offer()!!.text.contains(text) }
        return activity to offer()!!
    }

    @Test
    fun theOffersAnswerUnpaidAndBuyNothing() {
        val (activity, offer) = openPaywall()
        // ViewModelProvider on the activity returns the activity's existing SubscriptionRenewals
        // instance if one was already created.
        val billing = ViewModelProvider(activity)[SubscriptionRenewals::class.java]
        // The store stand-in has no price: the button names the product and that the price is missing.
        assertTrue(offer.text.toString(), offer.text.contains(activity.getString(R.string.error_price)))
        offer.performClick()
        assertEquals(activity.getString(R.string.not_available), ShadowToast.getTextOfLatestToast())
        assertEquals(SubscriptionRenewals.PurchaseState.IDLE, billing.getPurchaseState().value)
        // The purchase state is still IDLE and there are no renewal items, so the click started no
        // purchase.
        assertEquals(0, billing.getRenewalItems().value!!.size)
    }

    @Test
    fun aProUserIsOfferedProPlus() {
        val app = RuntimeEnvironment.getApplication()
        // The test config uses a plain Application, so the app's own initialization is run here by
        // hand.
        OAApplication.initialize(app)
        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        RepositoryManager.instance(app).requestCommunitySync()
        // This test has no assert of its own. It relies on openPaywall's wait for button text that
        // contains Pro+.
        openPaywall("Pro+")
    }
}
