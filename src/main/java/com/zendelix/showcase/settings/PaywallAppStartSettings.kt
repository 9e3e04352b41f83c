package com.zendelix.showcase.settings

import android.content.Context
import android.content.SharedPreferences
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.navigation.R
import paywall.PaywallAvailability
import java.util.concurrent.TimeUnit

/**
 * Decides when the app-start paywall appears. The last shown time and first-use time are kept in
 * "paywall_appstart_preferences".
 */
class PaywallAppStartSettings(val context: Context) {

    companion object

    private var preferences: SharedPreferences =
        context.getSharedPreferences("paywall_appstart_preferences", Context.MODE_PRIVATE)

    fun shouldShowPaywall(user: User?): Boolean {
        // only shown in the app with the configured package name
        if (context.packageName != context.getString(R.string.oa_app_package_name)) {
            return false
        }

        if (!PaywallAvailability.isAvailable(context)) {
            return false
        }

        // return early if the user has pro subscription.
        if (user?.getMembership()?.isProUser == true) {
            return false
        }

        // Both values read -1 when never stored. Until markPaywallShown runs, every call takes the
        // first-use branch, returns true and rewrites the install time.
        val lastTime: Long = preferences.getLong("paywall_shown_last_time", -1)
        val installTime: Long = preferences.getLong("paywall_app_install_time", -1)
        if (lastTime == -1L) {
            // first usage, store current timestamp
            preferences.edit()
                .putLong("paywall_app_install_time", System.currentTimeMillis())
                .apply()
            return true
        }

        // Within the first two weeks after installation, show at most once a day.
        if (lastTime - installTime <= TimeUnit.DAYS.toMillis(14) &&
            System.currentTimeMillis() - lastTime >  TimeUnit.DAYS.toMillis(1)
        ) {
            return true
        }

        // Default behavior for non-pro users: Show paywall every 7 days after app start.
        if (System.currentTimeMillis() - lastTime > TimeUnit.DAYS.toMillis(7)) {
            return true
        }

        // Shorter interval to pick up offers
        if (user?.showOffersPaywall == true && System.currentTimeMillis() - lastTime > TimeUnit.HOURS.toMillis(12)) {
            return true
        }

        return false
    }

    fun markPaywallShown() {
        preferences.edit()
            .putLong("paywall_shown_last_time", System.currentTimeMillis())
            .apply()
    }
}
