package subscriptions

import androidx.fragment.app.Fragment

/** A view of a screen that changes with the user's subscription, which it follows from [bind] on. */
interface SubscriptionAwareView {
    fun bind(fragment: Fragment, viewModel: SubscriptionViewModel)
}
