/*
 * Supplies the 3D flight URL for one flight as LiveData, through a single FlightUrlLoader that is
 * created on the first loadFlightUrl call and stopped in onCleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData

/**
 * FlightViewModel offers the URL to a specific 3D flight.
 *
 */
class FlightViewModel(application: Application) : AndroidViewModel(application) {

    private var flightUrlResult: SyncLiveData<String>? = null

    override fun onCleared() {
        super.onCleared()
        flightUrlResult?.stop()
    }

    /**
     * Once a loader exists, it is returned whatever flightId and approved are passed, so the first
     * call's arguments stay in effect.
     */
    fun loadFlightUrl(flightId: String, approved: Boolean): LiveData<String> {
        flightUrlResult?.let {
            return it
        }

        val loader = FlightUrlLoader(flightId, approved, getApplication())
        flightUrlResult = loader
        loader.start()
        return loader
    }

    private class FlightUrlLoader(
            private val flightId: String,
            private val approved: Boolean,
            application: Application,
    ) : SyncLiveData<String>(application, null) {
        override fun requestSync() {
            api.projectX().flight3DUrl(flightId, approved).async(::onFlightUrlLoaded)
        }

        /**
         * A null URL from the api is stored as null.
         */
        private fun onFlightUrlLoaded(url: String?) {
            value = url
        }
    }
}
