package subscriptions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.UserLiveData
import com.zendelix.sdk.objects.ooi.verbose.User

/** The signed-in user whose membership decides what subscription-aware views offer. */
open class SubscriptionViewModel(application: Application) : AndroidViewModel(application) {
    val user: LiveData<User> = UserLiveData.getInstance(application)
}
