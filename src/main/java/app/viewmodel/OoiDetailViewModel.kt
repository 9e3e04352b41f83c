/*
 * Holds a tour detail stream for one object id by wrapping an OoiDetailSource in a
 * CompositeLiveData that copies each loaded value through. Repeated calls with the same id return
 * the existing stream. A different id stops both old pieces before building new ones, and
 * onCleared stops whatever remains.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.CompositeLiveData
import app.detail.OoiDetailSource
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class OoiDetailViewModel(application: Application) : AndroidViewModel(application) {

    private var ooiLocationLoader: OoiDetailSource? = null

    private var ooiDetailLiveData: SyncLiveData<OoiDetailed>? = null

    override fun onCleared() {
        super.onCleared()

        ooiDetailLiveData?.stop()
        ooiLocationLoader?.stop()
    }

    fun getOoiDetails(id: String): LiveData<OoiDetailed> {
        // Reuse needs both a matching source id and an existing composite; otherwise everything is
        // rebuilt.
        return if (ooiLocationLoader?.let { it.ooiId == id && ooiDetailLiveData != null } ?: false) {
            ooiDetailLiveData!!
        } else {
            ooiDetailLiveData?.stop()
            ooiLocationLoader?.stop()

            val locationLoader = OoiDetailSource(getApplication(), id, OoiType.TOUR)
            val detailLiveData = CompositeLiveData<OoiDetailed>(getApplication())

            detailLiveData.addSource(locationLoader) { ooi ->
                detailLiveData.value = ooi
            }

            detailLiveData.start()

            ooiLocationLoader = locationLoader
            ooiDetailLiveData = detailLiveData

            detailLiveData
        }
    }

}
