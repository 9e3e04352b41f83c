/*
 * Imports the GPX file at uri into the tours repository whenever a sync is requested, and
 * publishes the import result, even null, as the value.
 */
package app.detail

import android.app.Application
import android.net.Uri
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.ToursRepository

class GpxImportLiveData(
        application: Application,
        val uri: Uri,
        private val replaceExisting: Boolean = true
) : SyncLiveData<ToursRepository.GPXImport>(application) {

    override fun requestSync() {
        // replaceExisting is true unless the caller passes false.
        RepositoryManager.instance(application).tours.importGPXTrack(uri, replaceExisting).async { result ->
            handleImportResult(result)
        }
    }

    private fun handleImportResult(result: ToursRepository.GPXImport?) {
        value = result
    }

}
