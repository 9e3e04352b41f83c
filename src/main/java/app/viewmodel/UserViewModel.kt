package app.viewmodel

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.detail.UserLiveData
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * A view model to share / retain the logged-in user's data.
 *
 * Typical usage, within your fragment:
 *
 * ```kotlin
 *   val user = UserViewModel.fromFragment(this)
 * ```
 */
class UserViewModel(application: Application) : AndroidViewModel(application) {

    private var userData: UserLiveData? = null

    /**
     * The logged-in user's data.
     */
    val user: LiveData<User>
        get() {
            // Return the previous instance if one exists
            userData?.let {
                // One UserLiveData per view model; it is started only on the first read and
                // stopped in onCleared.
                return it
            }

            // Load user data
            val newUserData = UserLiveData.getInstance(getApplication())
            newUserData.start()
            userData = newUserData
            return newUserData
        }

    companion object {
        @JvmStatic
        fun fromFragment(fragment: Fragment): LiveData<User> {
            // Prefer the fragment's activity as the view model's owner ...
            fragment.activity?.let {
                // With the activity as owner, all fragments of that activity share one
                // UserViewModel and so one user source; a fragment without an activity gets one
                // scoped to itself.
                return ViewModelProvider(it).get(UserViewModel::class.java).user
                // ... and fall back to the fragment itself
            } ?: return ViewModelProvider(fragment).get(UserViewModel::class.java).user
        }
    }

    override fun onCleared() {
        super.onCleared()
        userData?.stop()
    }
}
