/*
 * Tracks a single track import as NONE, then BUSY, then DONE, using a lazily built SyncLiveData. A
 * request to sync resets it to NONE. getState must run first, or importTrack updates nothing that
 * observers can see.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Tour

class TourImportViewModel(application: Application) : AndroidViewModel(application) {

    class ImportState(val state: ImportStatus, val tour: Tour?)
    enum class ImportStatus {
        NONE,
        BUSY,
        DONE
    }

    /**
     * Null until getState runs; onCleared stops it when present.
     */
    private var state: SyncLiveData<ImportState>? = null

    override fun onCleared() {
        super.onCleared()
        state?.stop()
    }

    fun importTrack(trackId: String) {
        // Setting BUSY clears any tour from an earlier import.
        state?.value = ImportState(ImportStatus.BUSY, null)
        // The import runs even when state is null; only the status updates are skipped.
        RepositoryManager.instance(getApplication()).tours.importTrack(trackId)
            .async { tour -> state?.value = ImportState(ImportStatus.DONE, tour) }
    }

    fun getState(): LiveData<ImportState> {
        return state ?: ImportStateLiveData(getApplication()).also {
            it.start()
            state = it
        }
    }

    /**
     * Does no remote work. A sync only resets the status to NONE with no tour.
     */
    internal class ImportStateLiveData(application: Application) : SyncLiveData<ImportState>(application) {
        override fun requestSync() {
            value = ImportState(ImportStatus.NONE, null)
        }
    }
}
