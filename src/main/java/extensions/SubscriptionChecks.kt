package extensions

import android.content.Context
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.Subscription

/** What the membership screen offers for a subscription, by where it was bought and its state. */
object SubscriptionChecks {

    /** Bought in this app's store for this project, so this app can renew or upgrade it. */
    @JvmStatic
    fun isManageable(subscription: Subscription, context: Context): Boolean =
        subscription.platform == Subscription.Platform.GOOGLE_PLAY_BILLING &&
            subscription.buyPlace == context.getString(R.string.app__project_id)

    @JvmStatic
    fun isCancelled(subscription: Subscription): Boolean = subscription.status == Subscription.Status.CANCELLED

    /** A store purchase the platform has not confirmed yet (its state is still unknown). */
    @JvmStatic
    fun hasPendingAction(subscription: Subscription): Boolean =
        subscription.platform == Subscription.Platform.GOOGLE_PLAY_BILLING && subscription.status == Subscription.Status.UNKNOWN

    /** Fetches the user's profile again, which brings the platform's confirmation of the purchase. */
    @JvmStatic
    fun performPendingAction(subscription: Subscription, context: Context) {
        RepositoryManager.instance(context).requestSync(Repository.Type.USER_PROFILE)
    }

    /** Bought elsewhere (a voucher, another store) and still running: it does not renew through this app. */
    @JvmStatic
    fun needsRenewInfo(subscription: Subscription, context: Context): Boolean =
        !isManageable(subscription, context) &&
            (subscription.status == Subscription.Status.ACTIVE || subscription.status == Subscription.Status.CANCELLED)
}
