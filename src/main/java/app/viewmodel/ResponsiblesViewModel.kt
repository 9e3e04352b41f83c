/*
 * Loads the community responsibles once on request and keeps them in a lazily built SyncLiveData.
 * refresh starts another load, and onCleared stops the instance.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet

class ResponsiblesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until getResponsibles runs; refresh before that does nothing.
     */
    private var responsibles: SyncLiveData<List<UserSnippet>>? = null

    override fun onCleared() {
        super.onCleared()
        responsibles?.let { it.stop() }
    }

    fun getResponsibles(): LiveData<List<UserSnippet>> {
        // Cached and started on the first call; later calls return the same instance.
        return responsibles ?: ResponsiblesLiveData(getApplication()).also {
            responsibles = it
            it.start()
        }
    }

    fun refresh() {
        responsibles?.requestSync()
    }

    /**
     * Passes no broadcast filters, so loads happen only through requestSync.
     */
    internal class ResponsiblesLiveData(application: Application) : SyncLiveData<List<UserSnippet>>(application, null) {
        /**
         * Entries whose asSnippet returns null are dropped, and a null response list becomes a
         * null value.
         */
        override fun requestSync() {
            api.cms().communityAddon()
                .fetchResponsibles()
                .async { responsibles ->
                    value = responsibles?.mapNotNull {it.asSnippet()}
                }
        }
    }
}
