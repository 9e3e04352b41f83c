/*
 * Keeps one lazily built and started loader for each kind of platform data and exposes it as
 * LiveData. Each accessor returns the cached loader or builds a new one, starts it and caches it.
 * onCleared and clearCache stop whatever is cached. Each nested loader's requestSync calls its
 * load method on api.platformData(), and the async callback stores the resulting list, possibly
 * null, as the LiveData value.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.platformdata.PlatformDataObject

class PlatformDataViewModel2(application: Application) : AndroidViewModel(application) {

    /**
     * Null until poles() first runs, and the three fields below follow the same rule with their
     * own accessors.
     */
    var polesData: SyncLiveData<List<PlatformDataObject>>? = null
    var mountingsData: SyncLiveData<List<PlatformDataObject>>? = null
    var footingsData: SyncLiveData<List<PlatformDataObject>>? = null
    var reachabilitiesData: SyncLiveData<List<PlatformDataObject>>? = null


    /**
     * Only loaders that were actually built get stopped, because the safe calls skip fields whose
     * accessors never ran.
     */
    override fun onCleared() {
        super.onCleared()
        polesData?.stop()
        mountingsData?.stop()
        footingsData?.stop()
        reachabilitiesData?.stop()
    }

    /**
     * The apply binds to the constructor call, not to the Elvis result, so start runs only on a
     * newly built loader and a cached one is returned without being started again.
     */
    fun poles(): LiveData<List<PlatformDataObject>> = polesData ?: PolesLiveData(getApplication())
        .apply {
            start()
            polesData = this
        }

    fun mountings(): LiveData<List<PlatformDataObject>> = mountingsData ?: MountingsLiveData(getApplication())
        .apply {
            start()
            mountingsData = this
        }

    fun footings(): LiveData<List<PlatformDataObject>> = footingsData ?: FootingsLiveData(getApplication())
        .apply {
            start()
            footingsData = this
        }

    fun reachabilities(): LiveData<List<PlatformDataObject>> = reachabilitiesData ?: ReachabilitiesLiveData(getApplication())
        .apply {
            start()
            reachabilitiesData = this
        }
    /**
     * This stops each cached instance and drops the references. The next accessor call builds and
     * starts a fresh instance, and onCleared then reaches only those new instances.
     */
    fun clearCache()
    {
        // Stopping comes before nulling because once a field is nulled, neither this method nor
        // onCleared can reach that loader to stop it.
        polesData?.stop()
        mountingsData?.stop()
        footingsData?.stop()
        reachabilitiesData?.stop()
        polesData = null
        mountingsData = null
        footingsData = null
        reachabilitiesData = null
    }

    /*
    Dataloader classes for LiveData
     */

    class PolesLiveData(application: Application) : SyncLiveData<List<PlatformDataObject>>(application) {

        /**
         * The expression body takes its return type from the async call.
         */
        override fun requestSync() = api
            .platformData()
            .loadPoles()
            .async { deliver(it)
            }


        /**
         * A null list is passed on unchanged, so observers must handle a null value.
         */
        private fun deliver(list: List<PlatformDataObject>?) {value = list}

    }

    class MountingsLiveData(application: Application) : SyncLiveData<List<PlatformDataObject>>(application) {

        override fun requestSync() = api
            .platformData()
            .loadMountings()
            .async { deliver(it)
            }


        private fun deliver(list: List<PlatformDataObject>?) {value = list}

    }

    class FootingsLiveData(application: Application) : SyncLiveData<List<PlatformDataObject>>(application) {

        override fun requestSync() = api
            .platformData()
            .loadFootings()
            .async { deliver(it)
            }


        private fun deliver(list: List<PlatformDataObject>?) {value = list}

    }

    /**
     * Same shape as the other three loaders, and only the load call differs.
     */
    class ReachabilitiesLiveData(application: Application) : SyncLiveData<List<PlatformDataObject>>(application) {

        override fun requestSync() = api
            .platformData()
            .loadReachabilities()
            .async { deliver(it)
            }


        private fun deliver(list: List<PlatformDataObject>?) {value = list}

    }

}
