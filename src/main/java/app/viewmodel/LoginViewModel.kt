package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.UserLiveData
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * A view model for retrieving the logged-in user and keeping the state of a login request.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * State of a login request, requested either with or without a redirect.
     */
    enum class LoginRequestState {
        REQUESTED,
        REQUESTED_WITH_REDIRECT,
        NONE
    }

    private var userData: UserLiveData? = null

    /**
     * Held only in memory for this view model's lifetime; NONE until a caller sets it.
     */
    var loginState: LoginRequestState = LoginRequestState.NONE

    /**
     * The logged-in user's data.
     */
    val user: LiveData<User>
        get() {
            // Return the previous instance if one exists
            userData?.let {
                // The user source is started once per view model and stopped in onCleared.
                return it
            }

            // Load user data
            val newUserData = UserLiveData.getInstance(getApplication())
            newUserData.start()
            userData = newUserData
            return newUserData
        }

    override fun onCleared() {
        super.onCleared()
        userData?.stop()
    }
}
