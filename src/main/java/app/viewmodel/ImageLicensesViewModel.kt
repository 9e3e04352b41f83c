/*
 * Loads the platform's image licenses into LiveData that the view model creates on first access
 * and stops when it is cleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.platformdata.PlatformDataObject

class ImageLicensesViewModel(application: Application) : AndroidViewModel(application) {
    val imageLicenses: LiveData<List<PlatformDataObject>>
        get() {
            // Creates and starts the source only on the first read; later reads return the stored
            // one.
            return imageLicensesSource ?: ImageLicensesLiveData(getApplication()).also {
                imageLicensesSource = it
            }.apply { start() }
        }

    fun refreshImageLicenses() {
        // Does nothing until imageLicenses has been read once, because the source is only created
        // there.
        imageLicensesSource?.requestSync()
    }

    private class ImageLicensesLiveData(application: Application) : SyncLiveData<List<PlatformDataObject>>(application) {
        override fun requestSync() {
            api.platformData().loadImageLicenses().async { licenses ->
                value = licenses
            }
        }
    }

    private var imageLicensesSource: SyncLiveData<List<PlatformDataObject>>? = null

    override fun onCleared() {
        super.onCleared()
        imageLicensesSource?.stop()
    }
}
