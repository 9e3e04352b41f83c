/*
 * Loads detailed objects for a list of ids through one cached loader and hands it out as LiveData.
 * Asking again with an equal id list returns the same loader, while a different list stops the old
 * one and starts a new one. reload asks the current loader to sync again, and onCleared stops it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class OoisViewModel(application: Application) : AndroidViewModel(application) {

    private var ooisLoader: OoisLoader? = null
    private var lastIds: List<String>? = null

    override fun onCleared() {
        super.onCleared()
        ooisLoader?.stop()
    }

    fun loadOois(ids: List<String>): LiveData<List<OoiDetailed>?> {
        val lastIds = lastIds
        val ooisLoader = ooisLoader

        // List equality compares contents and order, so [a, b] after [b, a] starts a new loader.
        if (lastIds != null && ooisLoader != null && lastIds == ids) {
            return ooisLoader
        }

        this.ooisLoader?.stop()

        val loader = OoisLoader(ids, getApplication())
        loader.start()
        this.lastIds = ids
        this.ooisLoader = loader

        return loader
    }

    fun reload() {
        ooisLoader?.requestSync()
    }

    private class OoisLoader(
        private val ids: List<String>,
        application: Application
    ) : SyncLiveData<List<OoiDetailed>?>(application) {

        /**
         * The loaded list, null included, is published as is.
         */
        override fun requestSync() {
            api
                .contents()
                .loadOois(ids)
                .async {
                    onOoisLoaded(it)
                }
        }

        private fun onOoisLoaded(ooiList: List<OoiDetailed>?) {
            setValue(ooiList)
        }
    }
}
