/*
 * Loads snippets for a list of object ids and keeps one loader for the most recently requested
 * list.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

class OoiSnippetsViewModel(application: Application) : AndroidViewModel(application) {

    private var ids: List<String>? = null
    private var snippetsLiveData: SyncLiveData<List<OoiSnippet>?>? = null

    override fun onCleared() {
        super.onCleared()

        snippetsLiveData?.stop()
    }

    /**
     * Allows only one set of ids at the moment!
     */
    fun getOoiSnippets(ids: List<String>): LiveData<List<OoiSnippet>?> {
        val currentLoader = snippetsLiveData
        val currentIds = this.ids

        // Lists are compared by content, so the same ids in a different order start a new loader.
        // The previous loader is stopped first.
        return if (currentLoader == null || currentIds == null || currentIds != ids) {
            snippetsLiveData?.stop()
            OoiSnippetsLiveData(ids, getApplication()).also {
                it.start()
                this.ids = ids
                snippetsLiveData = it
            }
        } else {
            currentLoader
        }
    }

    fun refresh() {
        // Re-runs the current loader's sync. It does nothing before the first getOoiSnippets call.
        snippetsLiveData?.requestSync()
    }

    private class OoiSnippetsLiveData(
        private val ids: List<String>,
        application: Application
    ) : SyncLiveData<List<OoiSnippet>?>(application) {

        override fun requestSync() {
            // Each sync reloads the whole id list and replaces the value with the result.
            api.contents().loadOoiSnippets(ids).async { value = it }
        }

    }

}
