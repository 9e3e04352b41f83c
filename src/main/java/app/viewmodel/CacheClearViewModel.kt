/*
 * Clears cached data and starts a forced community sync, exposing progress through busy.
 * clearCache sets busy to true, hands resetAndSync to the SDK's block helper and sets busy back to
 * false in the async callback. The companion's resetAndSync can also be called directly with just
 * an Application.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.UserMapsLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncTrigger

class CacheClearViewModel(application: Application) : AndroidViewModel(application) {

    private val oax = OAX(application)
    /**
     * Starts as null, so observers can tell the not-yet-started state apart from finished (false).
     */
    private val _busy = MutableLiveData<Boolean?>(null)

    val busy: LiveData<Boolean?>
        get() = _busy

    companion object {
        /**
         * Clears the caches, "safely" resets all repositories and requests a forced community sync.
         */
        fun resetAndSync(application: Application) {
            val repositoryManager = RepositoryManager.instance(application)
            OAX(application).clearCache()
            UserMapsLiveData.getInstance(application).clearCache()

            repositoryManager.safeReset()

            repositoryManager.requestCommunitySync(SyncTrigger.FORCED)
        }
    }

    fun clearCache() {
        _busy.value = true
        oax.util().block {
            resetAndSync(getApplication())
        }.async {
            _busy.value = false
        }
    }
}
