package app.extensions

import android.content.Context
import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.Subscription
import formatting.OoiFormatter
import java.util.Calendar
import java.util.Date

/**
 * Returns an appropriate display String for the validity of the [Membership] depending on
 * the characteristics of the membership in question.
 */
fun Membership.formatValidity(context: Context): String {
    // Shows "-" unless both the last billed and the next billing date exist.
    var validity = "-"
    val lastBilledDate = formatLastBilledDate(context)
    val nextBillingDate = formatNextBillingDate(context)

    if (lastBilledDate != null && nextBillingDate != null) {
        validity = "$lastBilledDate - $nextBillingDate"
    }
    return validity
}

/**
 * Returns the active subscription if available
 */
fun Membership.getActiveSubscription(context: Context): Subscription? =
    with (getUnexpiredSubscription(context)) {
        // A subscription must be unexpired and also pass isActiveSubscription.
        if (this == null || !this.isActiveSubscription()) null else this
    }

/**
 * Returns the valid subscription, or null if it expired
 */
fun Membership.getUnexpiredSubscription(context: Context): Subscription? {
    findCurrentSubscription()?.let {
        it.expiresAt?.let { subscriptionDate ->
            val expiryDate = OoiFormatter.create(context).dateFormatter().parse(subscriptionDate).toMillis()

            // Expiry must be strictly after now. A subscription without expiresAt is never
            // returned.
            if (Date(expiryDate).after(Calendar.getInstance().time)) {
                return findCurrentSubscription()
            }
        }
    }
    return null
}

/**
 * The formatted date of the day before the next billing, or the expiry date
 */
fun Membership.formatNextBillingDate(context: Context): String? {
    return with(OoiFormatter.create(context).dateFormatter() to findCurrentSubscription()) {
        val (formatter, subscription) = this
        when {
            subscription == null -> null
            subscription.nextBillingDate != null -> {
                // A next billing date takes precedence over expiresAt. It is shown one day
                // earlier, as the last covered day: billing on the 10th shows the 9th.
                val expiryDate = formatter.parse(subscription.nextBillingDate).toMillis()
                with(Calendar.getInstance()) {
                    time = Date(expiryDate)
                    add(Calendar.DATE, -1)
                    formatter.forTimestamp(timeInMillis).format()
                }
            }
            // An expiry date is shown unchanged.
            subscription.expiresAt != null -> formatter.parse(subscription.expiresAt).format()
            else -> null
        }
    }
}

/**
 * Returns the formatted date of the last renewal (charge)
 */
fun Membership.formatLastBilledDate(context: Context): String? {
    val billingDate = when {
        // lastBilledAt takes precedence over paymentDate; if neither is set the result is null.
        findCurrentSubscription()?.lastBilledAt != null ->
            findCurrentSubscription()?.lastBilledAt
        findCurrentSubscription()?.paymentDate != null ->
            findCurrentSubscription()?.paymentDate
        else -> null
    }
    return billingDate?.let {
        OoiFormatter.create(context).dateFormatter().parse(it).format()
    }
}

/**
 * First subscription whose id equals subscriptionId; no match gives null.
 */
fun Membership.findCurrentSubscription(): Subscription? =
    subscriptions.let { subscriptions ->
        subscriptions.firstOrNull { subscription ->
            subscription?.id == subscriptionId
        }
    }

/** Returns true if the membership level is 0. */
fun Membership.isFreeLevel() = level == 0

/**
 * Returns true if the user is a pro user or otherwise holds a premium membership.
 */
fun Membership.isPremium() = isProUser || this.hasPremiumMembership()

/** Returns true if the membership has a paid level. */
fun Membership.hasPremiumMembership() = level > 0

/** Returns true while the subscription runs: active, or cancelled but not yet ended. */
fun Subscription.isActiveSubscription() =
    status == Subscription.Status.ACTIVE || status == Subscription.Status.CANCELLED

/** Returns true if the membership's current subscription runs. */
fun hasActiveMembership(membership: Membership?) = membership?.findCurrentSubscription()?.isActiveSubscription() == true
