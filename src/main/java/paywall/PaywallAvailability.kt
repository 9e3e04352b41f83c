package paywall

import android.content.Context
import com.zendelix.navigation.R

/** Whether this app sells its subscriptions in the app, so that paid features lead to the paywall. */
object PaywallAvailability {
    @JvmStatic
    fun isAvailable(context: Context): Boolean = context.resources.getBoolean(R.bool.in_app_purchases__enabled)
}
