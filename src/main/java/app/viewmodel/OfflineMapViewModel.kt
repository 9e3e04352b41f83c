/*
 * Holds the state of one offline-map detail screen: an OtherSnippet whose data is expected to be
 * OfflineMapSnippetData, republished as a LiveData pair every time the property is assigned.
 * restoreSnippet must run first; it reads the snippet from the bundle and, once user map status
 * arrives, resolves the matching download index. Download events, local removal and renaming
 * rebuild the snippet and assign it back, so observers see each change, while remote deletion
 * reports progress through a separate IDLE, BUSY or DELETED state.
 */
package app.viewmodel

import app.offline.OfflineMapsIndex
import app.offline.RepositoryStatus
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.UserMapsLiveData
import app.extensions.observeForeverOnce
import com.zendelix.sdk.api.sync.OfflineMapsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.offline.DownloadState
import com.zendelix.showcase.offline.OfflineMapManager
import kotlin.properties.Delegates

class OfflineMapViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * State of the offline map: IDLE, BUSY or DELETED
     */
    enum class State {
        IDLE,
        BUSY,
        DELETED,
    }

    private val state = MutableLiveData<State>()

    var offlineDownload: OfflineMapsIndex? = null
        private set

    // Observable property
    var snippet: OtherSnippet? by Delegates.observable(null) { property, oldValue, newValue ->
        @Suppress("UNCHECKED_CAST")
        val offlineMapSnippet = newValue?.data as? OfflineMapSnippetData
        // Data of any other type publishes null, exactly as clearing the snippet does.
        snippetLiveData.value = if (newValue != null && offlineMapSnippet != null) Pair(newValue, offlineMapSnippet) else null
    }

    private val snippetLiveData = MutableLiveData<Pair<OtherSnippet, OfflineMapSnippetData>?>()

    init {
        state.value = State.IDLE
    }

    fun getSnippetLiveData(): LiveData<Pair<OtherSnippet, OfflineMapSnippetData>?> = snippetLiveData

    fun getState(): LiveData<State> = state

    /**
     * Read from the published pair, so this is null when the snippet's data is not
     * OfflineMapSnippetData.
     */
    fun getSnippetId(): String? = getSnippetLiveData().value?.first?.id

    /**
     * Looks the map up by config name and style first, then by name alone, leaving offlineDownload
     * null if both miss or status is null.
     */
    private fun applyDownloadConfig(status: RepositoryStatus?) {
        @Suppress("UNCHECKED_CAST")
        val snippetDataWithoutSync: OfflineMapSnippetData? = (snippet?.data as? OfflineMapSnippetData)

        offlineDownload = status?.findMap(getApplication(), snippetDataWithoutSync?.offlineMap?.mapConfig?.name,
            snippetDataWithoutSync?.offlineMap?.mapConfig?.style)

        // Retry without a style
        if (offlineDownload == null) {
            offlineDownload = status?.findMap(getApplication(), snippetDataWithoutSync?.offlineMap?.mapConfig?.name, null)
        }

        // Self-assignment still fires the observable callback, republishing the snippet so
        // observers pick up the new offlineDownload.
        snippet = snippet

    }

    fun restoreSnippet(bundle: Bundle?) {
        // Keeps an already held snippet, including updates made since, instead of replacing it
        // with the bundle copy.
        if (snippet != null) {
            return
        }

        val snippetFromBundle = bundle?.let { BundleUtils.getOoiSnippet(it, "ooi_snippet") } as? OtherSnippet

        // Throws IllegalArgumentException when the bundle is null, lacks the key, or holds another
        // snippet type.
        require(snippetFromBundle != null) { "Must be started with a valid OfflineMapSnippet" }

        snippet = snippetFromBundle

        require(snippet?.data is OfflineMapSnippetData) { "Must be started with a valid OfflineMapSnippet" }

        // Set up the offline download index once the data is available
        UserMapsLiveData.FACTORY.getInstance(getApplication()).observeForeverOnce { configInfo ->
            applyDownloadConfig(configInfo)
        }
    }

    fun onDownloadStateChanged(offlineDownloadState: DownloadState) {
        // Events for other maps are ignored; an event with no offlineMapId is taken as belonging
        // to this snippet.
        if (offlineDownloadState.offlineMapId != null && offlineDownloadState.offlineMapId != snippet?.id) {
            return
        }

        // Captured before the async load, so the rebuilt data starts from the snippet as it was
        // when the event arrived.
        val currentData = snippet?.data as? OfflineMapSnippetData ?: return

        val offlineMapsRepository: OfflineMapsRepository = RepositoryManager.instance(getApplication()).getOfflineMaps()

        // Load the offline map to update the snippet data
        offlineMapsRepository.load(offlineDownloadState.offlineMapId ?: snippet?.id).async { offlineMap ->
            onOfflineMapLoaded(currentData, offlineDownloadState, offlineMap)
        }
    }

    private fun onOfflineMapLoaded(currentData: OfflineMapSnippetData, offlineDownloadState: DownloadState, offlineMap: OfflineMap?) {
        if (offlineMap == null) {
            return
        }

        // The download id is stored as text, for example downloadId 42 becomes localOfflineMapId
        // "42".
        val newData = currentData.newBuilder()
            .offlineMap(offlineMap)
            .localOfflineMapId(offlineDownloadState.downloadId.toString())
            .build()

        snippet = snippet?.newBuilder()?.data(newData)?.build()
    }

    //
    // Delete offline map
    //

    fun deleteLocalOfflineMap() {
        @Suppress("UNCHECKED_CAST")
        val currentData = snippet?.data as? OfflineMapSnippetData ?: return

        // Without a local id nothing is stored on the device, so there is nothing to remove.
        if (currentData.localOfflineMapId == null) {
            return
        }

        OfflineMapManager.removeLocal(getApplication(), currentData.offlineMap)

        val newData = currentData.newBuilder()
            .localOfflineMapId(null)
            .build()

        snippet = snippet?.newBuilder()?.data(newData)?.build()
    }

    /**
     * Delete the offline map
     */
    fun deleteOfflineMap() {
        state.value = State.BUSY

        RepositoryManager.instance(getApplication())
            .getOfflineMaps()
            .deleteByIds(listOf(snippet?.id))
            .async {
                onDeleteFinished(it)
            }
    }

    private fun onDeleteFinished(itemIds: List<String>?) {
        // Success means exactly one id came back; null or any other count returns to IDLE.
        state.value = when (itemIds?.size) {
            1 -> State.DELETED
            else -> State.IDLE
        }
    }

    //
    // Rename offline map
    //

    fun renameOfflineMap(newTitle: String) {
        if (snippet == null) {
            return
        }

        // Loads the current map first so the title change is applied to the stored copy in
        // updateTitle.
        RepositoryManager.instance(getApplication()).getOfflineMaps().load(snippet?.id)
            .async { updateTitle(newTitle, it) }
    }

    private fun updateTitle(newTitle: String, offlineMap: OfflineMap?) {
        RepositoryManager.instance(getApplication()).getOfflineMaps()
            .update(offlineMap?.newBuilder()?.title(newTitle)?.build())
            .async {
                onTitleUpdated(it)
            }
    }

    private fun onTitleUpdated(updatedOfflineMap: OfflineMap?) {
        // The snippet's title changes only when the repository returns the updated map; otherwise
        // it stays as before.
        if (updatedOfflineMap != null) {
            snippet = snippet?.newBuilder()?.title(updatedOfflineMap.title)?.build()
        }
    }

}
