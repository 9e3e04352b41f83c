/*
 * Loads one user profile and keeps its live data for the view model's lifetime. The default local
 * id is served by the shared UserLiveData instance. Any other id goes through an ooi detail source
 * wrapped in a CompositeLiveData. pause and resume forward to the cached live data, and the extra
 * source calls run only in the composite case.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.api.sync.UserProfileRepository
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.User
import app.detail.CompositeLiveData
import app.detail.OoiDetailSource
import app.detail.SyncLiveData
import app.detail.UserLiveData

class UserProfileViewModel(application: Application) : AndroidViewModel(application) {

    private var userData: SyncLiveData<User>? = null

    override fun onCleared() {
        super.onCleared()
        userData?.stop()
    }

    fun pause() {
        userData?.refresh()
        (userData as? CompositeLiveData<User>)?.refreshSources()
    }

    fun resume() {
        userData?.requestSync()
        (userData as? CompositeLiveData<User>)?.loadSources()
    }

    /**
     * This method might return one of two different LiveData objects.
     */
    fun loadUser(id: String): LiveData<User> {
        // Later calls return the first result even when they pass a different id.
        userData?.let {
            return it
        }

        val result: LiveData<User>

        if (id == UserProfileRepository.userProfileDefaultLocalId()) {
            val userLiveData = UserLiveData.getInstance(getApplication())
            userLiveData.start()

            userData = userLiveData
            result = userLiveData
        } else {
            val userDataLiveData = OoiDetailSource(getApplication(), id, OoiType.USER)
            val compositeLiveData = CompositeLiveData<User>(getApplication())

            // A detail that is not a User is passed on as null.
            compositeLiveData.addSource(userDataLiveData) { ooiDetailed ->
                compositeLiveData.value = ooiDetailed as? User
            }

            compositeLiveData.start()

            userData = compositeLiveData
            result = compositeLiveData
        }

        return result
    }
}
