/*
 * Checks when the app-start paywall is due. It is due on first start but not again the same day,
 * daily early after install and weekly later, never for pro users, and sooner for users flagged
 * for offers. shownDaysAgo writes the last-shown and install times straight into the
 * paywall_appstart_preferences store, a fractional number of days before now.
 */
package com.zendelix.showcase.settings

import android.content.Context
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.verbose.User
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaywallAppStartSettingsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val settings = PaywallAppStartSettings(context)

    /**
     * Days are converted to milliseconds before truncating to Long, so 1.5 days becomes
     * 129,600,000 ms back from now.
     */
    private fun shownDaysAgo(lastShown: Double, installed: Double) {
        val now = System.currentTimeMillis()
        context.getSharedPreferences("paywall_appstart_preferences", Context.MODE_PRIVATE).edit()
            .putLong("paywall_shown_last_time", now - (lastShown * TimeUnit.DAYS.toMillis(1)).toLong())
            .putLong("paywall_app_install_time", now - (installed * TimeUnit.DAYS.toMillis(1)).toLong())
            .commit()
    }

    @Test
    fun firstStartShowsThePaywallThenNotAgainTheSameDay() {
        // A null user counts as neither pro nor offers; with nothing stored, the paywall is due.
        assertTrue(settings.shouldShowPaywall(null))
        settings.markPaywallShown()
        assertFalse(settings.shouldShowPaywall(null))
    }

    @Test
    fun dailyInTheFirstTwoWeeksThenWeekly() {
        // Installed 3 days ago and last shown 1.5 days ago: due, since more than a day has passed
        // inside the first two weeks.
        shownDaysAgo(lastShown = 1.5, installed = 3.0)
        assertTrue(settings.shouldShowPaywall(null))
        // Installed 30 days ago: 3 days since last shown is under the weekly gap, while 8 days is
        // past it.
        shownDaysAgo(lastShown = 3.0, installed = 30.0)
        assertFalse(settings.shouldShowPaywall(null))
        shownDaysAgo(lastShown = 8.0, installed = 30.0)
        assertTrue(settings.shouldShowPaywall(null))
    }

    @Test
    fun proUsersNeverAndOfferUsersTwiceADay() {
        val pro = User.builder().membership(Membership.builder().isProUser(true).build()).build()
        assertFalse(settings.shouldShowPaywall(pro))
        val offers = User.builder().showOffersPaywall(true).build()
        // 0.6 days, about 14.4 hours, since last shown is enough for an offers user but not for a
        // null user under the same times.
        shownDaysAgo(lastShown = 0.6, installed = 30.0)
        assertTrue(settings.shouldShowPaywall(offers))
        assertFalse(settings.shouldShowPaywall(null))
    }
}
