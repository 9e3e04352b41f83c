/*
 * Backs an OOI detail screen with three loaders for detail, availability and content reach. Each
 * loader is built and started on its first request and returned unchanged afterwards, so the first
 * call's arguments stick. sendToConnectedAccounts is a separate one-shot action whose progress is
 * published through viewState. pauseLoaders and resumeLoaders pass refresh and requestSync on to
 * whichever loaders already exist, and onCleared stops them all and cancels the OAX instance.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.OoiDetailSource
import app.detail.SyncLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.chain
import com.zendelix.sdk.objects.availability.Availability
import com.zendelix.sdk.objects.contentreach.ContentReachReport
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** ViewModel for OOI detail views. */
class OoiDetailViewModel2(application: Application) : AndroidViewModel(application) {

    /** Detail of an OOI. */
    private var detailLoader: OoiDetailSource? = null

    /** Availability of an OOI. */
    private var availabilityLoader: AvailabilityLoader? = null

    /** Content reach of an OOI. */
    private var contentReachLoader: ContentReportLoader? = null
    /**
     * Private OAX instance used only by sendToConnectedAccounts and cancelled in onCleared.
     */
    private val oax: OAX = OAX(application)
    /**
     * Starts at SHOW; sendToConnectedAccounts sets BUSY, then SUCCESS or FAIL.
     */
    val viewState = MutableLiveData(ViewState.SHOW)

    /** @return the LiveData representing the detail request. */
    fun loadDetails(
        ooiId: String,
        ooiType: OoiType?,
        shareToken: String? = null,
        force: Boolean = false
    ): LiveData<OoiDetailed> {
        // The first call fixes the loader, so later calls return it even with a different id,
        // type, share token or force flag.
        return detailLoader ?:
            OoiDetailSource(getApplication(), ooiId, ooiType, force = force, shareToken = shareToken).apply {
                start()
                detailLoader = this
            }
    }

    /** @return the LiveData representing the availability request. */
    fun loadAvailability(ooiId: String, ooiType: OoiType): LiveData<List<Availability>> {
        // As with loadDetails, the id and type of the first call are kept for the lifetime of this
        // ViewModel.
        return availabilityLoader ?:
            AvailabilityLoader(ooiId, ooiType, getApplication()).apply {
                start()
                availabilityLoader = this
            }
    }

    /** @return the LiveData representing the content reach request. */
    fun loadContentReach(ooiId: String): LiveData<ContentReachReport> {
        return contentReachLoader ?:
            ContentReportLoader(ooiId, getApplication()).apply {
                start()
                contentReachLoader = this
            }
    }

    /** Send the OOI to all connected accounts. */
    fun sendToConnectedAccounts(ooiId: String) {
        // Ignores a second send while one is still running, such as a repeated tap.
        if (viewState.value == ViewState.BUSY) return
        viewState.value = ViewState.BUSY
        // The local id is mapped to its backend id through RepositoryManager before the send. Only
        // a result of exactly true counts as SUCCESS; false or null gives FAIL.
        oax.util()
            .block<String> { RepositoryManager.instance(getApplication()).mapLocalIdsToBackendIds(listOf(ooiId))[ooiId] }
            .chain { backendId -> oax.community().synchronization().sendTourToConnectedAccounts(backendId) }
            .async { viewState.value = if (it == true) ViewState.SUCCESS else ViewState.FAIL }
    }

    /** Refresh all loaders. */
    fun pauseLoaders() {
        // The null-safe calls skip loaders that were never requested.
        detailLoader?.refresh()
        availabilityLoader?.refresh()
        contentReachLoader?.refresh()
    }

    /** Request a sync on all loaders. */
    fun resumeLoaders() {
        detailLoader?.requestSync()
        availabilityLoader?.requestSync()
        contentReachLoader?.requestSync()
    }


    override fun onCleared() {
        super.onCleared()

        detailLoader?.stop()
        availabilityLoader?.stop()
        contentReachLoader?.stop()

        oax.cancel()
    }

    enum class ViewState {
        SHOW, BUSY, SUCCESS, FAIL, HIDE
    }

    /**
     * Does not override refresh, so refresh falls back to the SyncLiveData behaviour.
     */
    private class AvailabilityLoader(
            private val ooiId: String,
            private val ooiType: OoiType,
            application: Application)
                : SyncLiveData<List<Availability>>(application) {

        /**
         * Each sync posts the loaded list straight into value.
         */
        override fun requestSync() {
            api.contents().availability().loadAvailabilities(ooiId, ooiType)
                .async { value = it }
        }
    }

    private class ContentReportLoader(
        private val ooiId: String,
        application: Application)
            : SyncLiveData<ContentReachReport>(application, null) {

        override fun requestSync() {
            api.contentReach().loadReport(ooiId).async { value = it }
        }

        /**
         * Unlike requestSync, which uses the call's default caching, this passes Policy.UPDATE.
         */
        override fun refresh() {
            api.contentReach().loadReport(ooiId,
                    CachingOptions.builder()
                        .policy(CachingOptions.Policy.UPDATE).build())
                .async { value = it }
        }
    }
}
