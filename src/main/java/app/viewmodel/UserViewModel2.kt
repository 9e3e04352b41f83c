/*
 * Gives a screen lazy access to the shared user LiveData, starting it on first request and saving
 * then stopping it when the view model is cleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.UserLiveData
import com.zendelix.sdk.objects.ooi.verbose.User

class UserViewModel2(application: Application) : AndroidViewModel(application) {

    private var userRepository: UserLiveData? = null

    override fun onCleared() {
        super.onCleared()

        // Save pending data before the repository is stopped
        if (userRepository != null) {
            userRepository?.saveNow()
        }

        userRepository?.stop()
    }

    fun getUser(): LiveData<User> {
        // Only the first call starts the instance and caches it; later calls return the cached
        // one.
        return userRepository ?: UserLiveData.getInstance(getApplication()).apply {
            start()
            userRepository = this
        }
    }

}
