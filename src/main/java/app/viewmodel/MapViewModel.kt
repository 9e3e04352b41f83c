package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.offline.OfflineMapsIndex
import app.offline.RepositoryStatus
import app.detail.MapContentLiveData
import app.detail.TrackLiveData
import app.detail.UserMapsLiveData
import app.extensions.toBoundingBox
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.zendelix.sdk.objects.ooi.verbose.Track
import mymap.MapContent
import state.OfflineSnippetsState

class MapViewModel(application: Application) : AndroidViewModel(application) {

    private var mapRepo: MapContentLiveData? = null
    private var listRepo: UserMapsLiveData? = null
    private var trackRepo: TrackLiveData? = null

    /**
     * Only the map and list repositories are started in their getters, so only they are stopped;
     * the track repository is never started here.
     */
    override fun onCleared() {
        super.onCleared()
        mapRepo?.stop()
        listRepo?.stop()
    }

    /**
     * Track data.
     */
    val trackData: LiveData<Track?>
        get() {
            // Created on first read and cached, so later reads return the same instance.
            return trackRepo ?: run {
                val data = TrackLiveData(getApplication())
                trackRepo = data
                data
            }
        }

    /**
     * MyMap data.
     */
    val mapData: LiveData<MapContent>
        get() {
            // The first read creates and starts the loader; later reads return it without starting
            // it again.
            return mapRepo ?: run {
                MapContentLiveData.getInstance(getApplication()).apply {
                    start()
                    mapRepo = this
                }
            }
        }

    /**
     * My list data.
     */
    val listData: LiveData<RepositoryStatus>
        get() {
            return listRepo ?: run {
                UserMapsLiveData.FACTORY.getInstance(getApplication()).apply {
                    start()
                    listRepo = this
                }
            }
        }

    /**
     * Forward a map bounds change to the loader.
     */
    fun updateBounds(zoom: Double, bounds: LatLngBounds) {
        // Until mapData has been read, mapRepo is null and this and the other forwarding calls are
        // silently ignored.
        mapRepo?.updateBounds(zoom, bounds.toBoundingBox())
    }

    /**
     * Forward a map selection change to the loader.
     */
    fun updateSelection(selectedMap: OfflineMapsIndex, mapboxMap: MapboxMap) {
        mapRepo?.setMap(selectedMap, mapboxMap)
    }

    /**
     * Forward the current query to the loader.
     */
    fun setQuery(query: String?) {
        mapRepo?.setSelectedInteractiveSnippetId(query)
    }

    /**
     * @return the offline map items of the loader, or an empty list.
     */
    fun getFilters(): List<OfflineSnippetsState.Item> = mapRepo?.getOfflineMapItems() ?: listOf()

    /**
     * Force a sync with the backend.
     */
    fun clearMap() {
        mapRepo?.requestSync()
    }

    /**
     * Force a sync with the backend.
     */
    fun refreshList() {
        listRepo?.requestSync()
    }
}
