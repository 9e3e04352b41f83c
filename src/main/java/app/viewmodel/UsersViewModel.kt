/*
 * Loads a fixed list of users into a SyncLiveData created once per ViewModel and stopped when the
 * ViewModel is cleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.User

class UsersViewModel(application: Application) : AndroidViewModel(application) {

    private var users: SyncLiveData<List<User>>? = null

    override fun onCleared() {
        super.onCleared()
        users?.stop()
    }

    fun loadUsers(ids: List<String>): LiveData<List<User>> {
        // Created on first call only; later id lists are ignored.
        if (users != null) {
            return users!!
        }

        users = UsersLiveData(
            ids = ids,
            application = getApplication(),
        )
        users?.start()
        return users!!
    }

    /**
     * Keeps the ids for every request: requestSync loads them with default caching, and refresh
     * repeats the load with the UPDATE policy. Each writes the response into value.
     */
    class UsersLiveData(private val ids: List<String>, application: Application) : SyncLiveData<List<User>>(application, null) {

        override fun requestSync() {
            api.contents().loadUsers(ids).async { apiResponse ->
                value = apiResponse
            }
        }

        override fun refresh() {
            api.contents().loadUsers(ids, CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build()
            ).async { apiResponse ->
                value = apiResponse
            }
        }
    }
}
