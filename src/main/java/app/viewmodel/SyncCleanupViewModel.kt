package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.trackrecorder.TrackRecorderStore

/**
 * A view model for cleaning up pending sync data.
 */
class SyncCleanupViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A [LiveData] that provides a "true" value (once) the cleanup operation is done.
     */
    private var cleanupData: SyncCleanupLiveData? = null

    /**
     * Observable result of the cleanup, `true` once it has completed.
     */
    val cleanupResult: LiveData<Boolean?>
        get() {
            cleanupData?.let {
                return it
            }

            // Created and started on the first read; later reads return the same instance.
            return SyncCleanupLiveData(getApplication()).apply { start() }.also { cleanupData = it }
        }

    /**
     * Runs the cleanup again.
     */
    fun refreshCleanup() {
        // Does nothing until cleanupResult has been read once. The value stays true from an
        // earlier run, so observers see no reset before the next completion.
        cleanupData?.requestSync()
    }

    override fun onCleared() {
        super.onCleared()
        cleanupData?.stop()
    }

    class SyncCleanupLiveData(application: Application) : SyncLiveData<Boolean?>(application) {
        companion object {
            private fun onCleanupComplete(cleanupDataLD: SyncCleanupLiveData, unit: Unit?) {
                // Only ever set to true; the value stays null until the first cleanup completes.
                cleanupDataLD.value = true
            }
        }

        override fun requestSync() {
            RepositoryManager
                .instance(application)
                .utils()
                .cleanupPendingSyncData(TrackRecorderStore(application).recordedTrackIds())
                .async { unit ->
                    onCleanupComplete(this, unit)
                }
        }
    }
}
