/*
 * Decides when to remind users that a subscription is ending. shouldShowReminder requires at least
 * three launches, a loaded user with a pro or otherwise active membership, and more than 18 hours
 * since markReminderShown last stored a time. getExpiringSubscriptionProductId then picks the
 * product to name from the billing purchases and the account's subscriptions. Callers should call
 * markReminderShown after showing the reminder to restart the 18-hour window.
 */
package com.zendelix.showcase.settings

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Subscription
import app.detail.UserLiveData
import app.extensions.hasActiveMembership
import billing.SubscriptionRenewals
import ud.PayedContentType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class SubscriptionEndReminder(val context: Context) {

    companion object

    fun shouldShowReminder(application: Application): Boolean {
        val launchCounter = LaunchCounter(context)
        if (launchCounter.getLaunchCount() < 3) {
            return false
        }
        // A user that has not loaded yet suppresses the reminder.
        val user = UserLiveData.getInstance(application).value ?: return false
        if (!user.getMembership().isProUser && !hasActiveMembership(user.getMembership())) {
            return false
        }
        val preferences: SharedPreferences =
                context.getSharedPreferences("subscription_end_reminder_preferences", Context.MODE_PRIVATE)
        val lastTime = preferences.getLong("shown_last_time", -1)
        // The -1 default makes the difference huge, so a reminder never shown before passes this
        // check.
        return System.currentTimeMillis() - lastTime > TimeUnit.HOURS.toMillis(18)
    }

    /**
     * Returns the product id of the single non-renewing purchase if its latest matching subscription
     * was bought here and ends within the next 21 days, otherwise null.
     */
    fun getExpiringSubscriptionProductId(
            purchases: List<SubscriptionRenewals.RenewalItem>?,
            subscriptions: List<Subscription>?
    ): String? {
        // Anything other than exactly one purchase, including none, gives no reminder.
        if (purchases == null || purchases.size != 1) {
            return null
        }
        val purchase = purchases[0]
        if (!purchase.isActive()) {
            return null
        }
        if (purchase.isAutoRenewing()) {
            return null
        }
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        var latestDate: Date? = null
        var latestSubscription: Subscription? = null
        var productId: String? = null
        if (subscriptions != null) {
            for (subscription in subscriptions) {
                // One subscription with an unknown content id ends the whole lookup with null, not
                // just that subscription.
                val payedContent = PayedContentType.fromPayedContentId(subscription.payedContentId) ?: return null
                val subscriptionProductId = payedContent.getProductId(context)
                if (purchase.getProductId() == subscriptionProductId) {
                    // A matching subscription that is neither active nor cancelled cancels the
                    // reminder outright.
                    if (subscription.status != Subscription.Status.ACTIVE
                            && subscription.status != Subscription.Status.CANCELLED) {
                        return null
                    }
                    // expiresAt is preferred over nextBillingDate; a subscription with neither is
                    // skipped. Text that does not match the pattern makes parse throw.
                    val expiresAt = subscription.expiresAt ?: subscription.nextBillingDate ?: continue
                    val date = format.parse(expiresAt)
                    // Keeps the latest end date; on a tie, the subscription seen first stays.
                    if (latestDate != null && date?.after(latestDate) != true) {
                        continue
                    }
                    latestSubscription = subscription
                    productId = subscriptionProductId
                    latestDate = date
                }
            }
        }
        if (latestSubscription == null) {
            return null
        }
        if (latestDate == null) {
            return null
        }
        // Only subscriptions whose buy place equals this app's project id qualify.
        if (latestSubscription.buyPlace != context.getString(R.string.app__project_id)) {
            return null
        }
        // convert drops the fraction: 21.9 days left becomes 21 and is returned, 22.5 becomes 22
        // and gives null. An end 12 hours ago is -0.5, which becomes 0 and is still returned,
        // while anything a full day or more past gives null.
        val daysLeft = TimeUnit.DAYS.convert(latestDate.time - Date().time, TimeUnit.MILLISECONDS)
        return if (daysLeft <= 21 && daysLeft > -1) productId else null
    }

    fun markReminderShown() {
        val preferences: SharedPreferences =
                context.getSharedPreferences("subscription_end_reminder_preferences", Context.MODE_PRIVATE)
        preferences.edit()
                .putLong("shown_last_time", System.currentTimeMillis())
                .apply()
    }
}
