package app.viewmodel

import com.zendelix.sdk.api.Block
import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.config.ConfigUtils
import app.detail.CompositeLiveData
import app.detail.SyncLiveData
import app.extensions.toAndroidLocation
import app.extensions.toApiLocation
import app.extensions.toCoordinateItems
import app.geocoding.Geocoder
import app.geocoding.GeocoderConfig
import app.geocoding.GeocoderFallback
import app.geocoding.PostalLocation
import app.location.LocationProvider
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.CoordinatesItem

/**
 * A view model for retrieving location updates and converting them to meaningful coordinates for
 * the current device location.
 */
class LocationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every update below builds a new instance and carries over the fields it does not change.
     */
    class LocationResult(
        val location: Location,
        val coordinates: List<CoordinatesItem>,
        val geocodeResult: PostalLocation?
    )

    private var locationSource: LocationProvider? = null
    private var resultData: SyncLiveData<LocationResult?>? = null

    override fun onCleared() {
        resultData?.stop()
        super.onCleared()
    }

    /**
     * An observable [LiveData] that provides [LocationResult].
     *
     * A typical use case is to observe this from an Activity / Fragment to update a UI of the
     * current position.
     */
    val result: LiveData<LocationResult?>
        get() {
            // Return the previous instance if one exists
            resultData?.let {
                return it
            }

            val newResultData = CompositeLiveData<LocationResult?>(getApplication())

            newResultData.addSource(locationData) { location: Location? ->
                if (location == null) {
                    // A lost location clears the whole result, including the address, so the next
                    // fix is handled like the first one and runs both lookups.
                    newResultData.value = null
                    return@addSource
                }

                // Ignore the update if the location moved by less than a meter.

                val previousLocation = newResultData.value?.location
                // distanceTo is in meters; a fix 0.5 m from the last one produces neither an
                // update nor any request.
                if (previousLocation != null && previousLocation.distanceTo(location) < 1.0f) {
                    return@addSource
                }

                // Update the coordinates when the device location has changed

                val newCoordinates = location.toCoordinateItems(newResultData.application).toMutableList()

                // The W3W entry always starts with a placeholder value; only the conversion
                // request below can replace it.
                newCoordinates.add(
                    CoordinatesItem.builder()
                        .type(CoordinatesItem.Type.W3W)
                        .title(newResultData.application.getString(R.string.coordinates_w3w))
                        .value(newResultData.application.getString(R.string.no_value_hyphen))
                        .build()
                )

                // Make sure that the order of coordinate items doesn't change in-between calculations

                val previous = newResultData.value?.coordinates?.map { it.type }.orEmpty()
                if (previous.isNotEmpty() && newCoordinates.size > 1) {
                    // Types missing from the previous list get index -1 and sort before known
                    // ones; the sort is stable, so equal keys keep their order.
                    newCoordinates.sortWith { o1, o2 ->
                        previous.indexOf(o1.type).compareTo(previous.indexOf(o2.type))
                    }
                }

                // Set initial location and coordinates.

                newResultData.value =
                    LocationResult(location, newCoordinates, newResultData.value?.geocodeResult)

                // With the feature off, only the local coordinates are published and neither
                // conversion nor address lookup runs.
                if (!ConfigUtils.isFeatureEnabled(newResultData.application)) {
                    return@addSource
                }

                // Fire off a conversion request for geographic coordinates.

                newResultData.api.platformData().convertCoordinate(location.toApiLocation())
                    .async { newCoordinateItems ->
                        updateCoordinates(newResultData, location, newCoordinates, newCoordinateItems)
                    }

                // Read after the new result has been set, so this is the address carried over from
                // the previous result.
                val previousGeoResult: PostalLocation? = newResultData.value?.geocodeResult

                // Skip the address lookup if the previous result lies within 100 meters.
                if (previousGeoResult != null
                    && previousGeoResult.toAndroidLocation().distanceTo(location) < 100.0f
                ) {
                    // A location 60 m from the last resolved address keeps that address and starts
                    // no lookup.
                    return@addSource
                }

                val geocoder =
                    Geocoder.builder()
                        .add(GeocoderConfig(newResultData.application))
                        .add(GeocoderFallback())

                newResultData.api.util()
                    .block(Block {
                        geocoder.reverseGeocode(location)
                    })
                    .async { geocodeResult: PostalLocation? ->
                        updateGeocodeResult(newResultData, geocodeResult)
                    }
            }

            newResultData.also {
                resultData = it
                it.start()
            }

            return newResultData
        }

    /**
     * An observable [LiveData] that provides current [Location].
     */
    val locationData: LiveData<Location?>
        get() {
            // Return the previous instance if one exists
            locationSource?.let {
                return it
            }

            val newLocationSource = LocationProvider.getInstance(getApplication())
            locationSource = newLocationSource
            return newLocationSource
        }

    companion object {
        private fun updateCoordinates(
            resultData: CompositeLiveData<LocationResult?>, location: Location,
            coordinateItems: List<CoordinatesItem>, newCoordinateItems: List<CoordinatesItem>?
        ) {
            val result = resultData.value
            // Results for a location that is no longer the current one are dropped.
            if (result?.location !== location) return
            // A conversion result replaces the whole coordinate list, including the W3W
            // placeholder and the order set above, but keeps the current location. A null result
            // restores the local list for the requested location.
            if (newCoordinateItems != null && result != null) {
                resultData.value =
                    LocationResult(result.location, newCoordinateItems, result.geocodeResult)
            } else {
                resultData.value =
                    LocationResult(location, coordinateItems, resultData.value?.geocodeResult)
            }
        }

        private fun updateGeocodeResult(
            resultData: CompositeLiveData<LocationResult?>,
            geocodeResult: PostalLocation?
        ) {
            // A failed lookup keeps the previous address; with no current result the address is
            // dropped.
            geocodeResult ?: return
            val result = resultData.value
            result?.let {
                resultData.value =
                    LocationResult(result.location, result.coordinates, geocodeResult)
            }
        }
    }
}
