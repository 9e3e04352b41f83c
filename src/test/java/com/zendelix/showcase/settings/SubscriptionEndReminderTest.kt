/*
 * The test gives SubscriptionEndReminder a pro user in UserLiveData, three counted launches and
 * stubbed store purchases. endingInDays builds a cancelled pro subscription expiring a given
 * number of days ahead. purchases sets one stub purchase and reads the resulting renewal items.
 * The reminder should pick the product of a non-renewing purchase whose subscription ends inside
 * its window.
 */
package com.zendelix.showcase.settings

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import app.detail.UserLiveData
import billing.SubscriptionRenewals
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.Subscription
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.stubs.billing.AppStoreBilling
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The reminder as MainActivity runs it: due for a pro subscription that ends soon and does not renew, once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionEndReminderTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Clears the stub purchases so later tests start without any.
     */
    @After
    fun tearDown() = AppStoreBilling.setPurchases(emptyList())

    /**
     * The expiry is now plus the days plus 60,000 ms, so 10 days gives 864,060,000 ms ahead. The
     * extra minute keeps it past the whole day count while the test runs.
     */
    private fun endingInDays(days: Long) = listOf(
        Subscription.builder().payedContentId("pro").status(Subscription.Status.CANCELLED)
            .buyPlace(app.getString(R.string.app__project_id))
            .expiresAt(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                .format(Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days) + 60_000)))
            .build()
    )

    /**
     * The purchase is set on the store stub before SubscriptionRenewals reads it. The items are
     * the live data's current value, which the return type allows to be null.
     */
    private fun purchases(autoRenewing: Boolean): List<SubscriptionRenewals.RenewalItem>? {
        AppStoreBilling.setPurchases(listOf(AppStoreBilling.Purchase("pro_subscription", "token", autoRenewing)))
        return SubscriptionRenewals(app).getRenewalItems().value
    }

    @Test
    fun reminderDueForEndingSubscriptionUntilShown() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Launches and the pro user are set before the reminder is built, since shouldShowReminder
        // is asserted true right after.
        repeat(3) { LaunchCounter(app).countLaunch() }
        UserLiveData.getInstance(app).update(
            User.builder().membership(Membership.builder().isProUser(true).build()).build()
        )
        val reminder = SubscriptionEndReminder(app)

        assertTrue(reminder.shouldShowReminder(app))
        // Ending in 10 days and not renewing gives the product id. Ending in 40 days, or with
        // auto-renew on, gives null.
        assertEquals("pro_subscription", reminder.getExpiringSubscriptionProductId(purchases(false), endingInDays(10)))
        assertNull(reminder.getExpiringSubscriptionProductId(purchases(false), endingInDays(40)))
        assertNull(reminder.getExpiringSubscriptionProductId(purchases(true), endingInDays(10)))

        // After being marked shown, the reminder is no longer due, although its inputs have not
        // changed.
        reminder.markReminderShown()
        assertFalse(reminder.shouldShowReminder(app))
    }
}
