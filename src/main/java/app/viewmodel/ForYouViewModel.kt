/*
 * Exposes the recommendations as a SyncLiveData built on the first request and kept for the life
 * of the ViewModel. Besides an explicit refresh, it can be triggered by user-profile repository
 * updates and by the two sync-manager reset actions. onCleared stops the instance once the
 * ViewModel ends.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.community.ForYouAnswer

class ForYouViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until getForYou runs, so refresh and onCleared do nothing before then.
     */
    private var forYou: SyncLiveData<ForYouAnswer>? = null

    override fun onCleared() {
        super.onCleared()
        forYou?.stop()
    }

    fun getForYou(): LiveData<ForYouAnswer> {
        // The filters list the broadcasts that can trigger a reload: any user-profile update ("*")
        // and both sync-manager resets.
        return forYou ?: ForYouLiveData(
            getApplication(),
            arrayOf(
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET")
            )
        ).also {
            // Cached before start, so a second call returns this instance instead of building
            // another.
            forYou = it
            it.start()
        }
    }

    fun refresh() {
        // Starts one more load; results arrive through the same LiveData.
        forYou?.requestSync()
    }

    internal class ForYouLiveData(application: Application, filters: Array<IntentFilter>) : SyncLiveData<ForYouAnswer>(application, filters) {
        /**
         * Each result is posted unchanged, so a null result reaches observers as null.
         */
        override fun requestSync() {
            api.community().recommendations()
                .loadRecommendedForYou()
                .async { result ->
                    value = result
                }
        }
    }
}
