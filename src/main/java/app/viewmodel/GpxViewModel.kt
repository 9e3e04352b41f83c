/*
 * Starts GPX imports and exports through the SDK's tours repository and exposes each as LiveData
 * held by the view model. An import source is kept per Uri and is replaced when a different Uri is
 * asked for. The export source is created on the first exportGpx call and reused after that. Both
 * sources are stopped when the view model is cleared.
 */
package app.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.GpxImportLiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.ToursRepository
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import java.io.File

class GpxViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Returns the running import when the Uri matches the last one. Otherwise the previous import
     * is stopped before a new one is started, so only one import source is live at a time.
     */
    fun importGpx(uri: Uri): LiveData<ToursRepository.GPXImport> {
        if (gpxImportSource == null || uri != gpxImportSource?.uri) {
            gpxImportSource?.stop()
            gpxImportSource = GpxImportLiveData(getApplication(), uri).apply { start() }
        }
        return gpxImportSource!!
    }

    private var gpxImportSource: GpxImportLiveData? = null

    override fun onCleared() {
        super.onCleared()
        gpxImportSource?.stop()
        gpxExportSource?.stop()
    }

    private class GpxExportLiveData(private val name: String?, private val viewModel: GpxViewModel, private val id: String, private val type: OoiType, application: Application) : SyncLiveData<ToursRepository.GPXExport>(application) {

        /**
         * Writes the track into a GPX folder under the app's external files directory. If that
         * directory is unavailable or mkdirs fails, INVALID_FILE is reported with no file.
         */
        override fun requestSync() {
            val path = application.getExternalFilesDir(null)
            if (path == null) {
                value = ToursRepository.GPXExport(null, ToursRepository.GPXExport.Error.INVALID_FILE)
                return
            }
            val dir = File(path, "GPX")
            if (!dir.exists()) {
                val success = dir.mkdirs()
                if (!success) {
                    value = ToursRepository.GPXExport(null, ToursRepository.GPXExport.Error.INVALID_FILE)
                    return
                }
            }
            // Only a given display name is sanitized; the id is used as it is
            val exportName = (if (name != null) viewModel.sanitizeFileName(name) else id) + ".gpx"
            val outputFile = File(dir, exportName)
            RepositoryManager.instance(application).tours.exportGPXTrack(id, outputFile, type)
                .async { gpxExport ->
                    value = gpxExport
                }
        }
    }

    private fun sanitizeFileName(name: String): String {
        // Trims the name, then replaces each run of path-unsafe characters and dots with one
        // underscore; for example "My.Trip: 2" becomes "My_Trip_ 2".
        return name.trim().replace("[/:\"*?<>|.]+".toRegex(), "_")
    }

    fun exportGpx(id: String, type: OoiType, name: String?): LiveData<ToursRepository.GPXExport> {
        // The arguments are used only when the source is first created; later calls return that
        // same source whatever id, type or name they pass.
        if (gpxExportSource == null) {
            gpxExportSource = GpxExportLiveData(name, this, id, type, getApplication()).apply { start() }
        }
        return gpxExportSource!!
    }

    private var gpxExportSource: SyncLiveData<ToursRepository.GPXExport>? = null
}
