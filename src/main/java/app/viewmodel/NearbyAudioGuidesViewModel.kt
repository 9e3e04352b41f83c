/*
 * Follows the device location and publishes the ids of audio guides near it. Each location
 * emission starts a map query over a box padded around the current point. A null location yields
 * null, and a location for which Nearby.isInHut is true yields an empty list. The combined live
 * data is created once and cached, then stopped along with the client in onCleared.
 */
package app.viewmodel

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.map.MapQuery
import com.zendelix.sdk.objects.BoundingBox
import app.location.LocationProvider
import app.detail.CompositeLiveData
import app.detail.SyncLiveData
import app.extensions.toApiLocation
import uf.Nearby

class NearbyAudioGuidesViewModel(application: Application) : AndroidViewModel(application) {

    private val client = OAX(application)

    private var audioGuides: SyncLiveData<List<String>>? = null

    override fun onCleared() {
        super.onCleared()
        client.cancel()
        audioGuides?.stop()
    }

    fun loadAudioGuides(): LiveData<List<String>> {
        audioGuides?.let {
            return it
        }

        val result: CompositeLiveData<List<String>> = CompositeLiveData(getApplication())
        val locationLiveData = LocationProvider.getInstance(getApplication())

        // Runs for every location emission, so each new location starts its own query.
        result.addSource(locationLiveData) { location: Location? ->
            if (location == null) {
                result.value = null
                return@addSource
            }

            if (Nearby.isInHut(
                    getApplication(),
                    location.toApiLocation()
                )
            ) {
                result.value = emptyList()
                return@addSource
            }

            // The box holds a single point, widened by a padding of 5 * 1000 = 5000.
            val boundingBox: BoundingBox = BoundingBox.builder()
                .points(listOf(location.toApiLocation()))
                .padding(5 * 1000L)
                .build()

            val query: MapQuery = MapQuery.builder().boundingBox(boundingBox).build()
            val call =
                result.api.map().loadAudioGuideIds(query)

            call.async {
                // A null response sets the value to null rather than to an empty list.
                result.value = it?.ids
            }
        }

        audioGuides = result
        result.start()

        return result
    }

}
