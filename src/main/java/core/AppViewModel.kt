package core

import android.app.Application
import subscriptions.SubscriptionViewModel

/** The main screen's view model that its fragments share through the activity. */
class AppViewModel(application: Application) : SubscriptionViewModel(application)
