/*
 * Supplies weather forecasts by id and postal addresses for locations. Forecasts use a single
 * loader tied to the last requested id, which is replaced when the id changes. Each location
 * lookup gets its own started source, kept in a list so that onCleared can stop all of them and
 * also cancel the OAX instance. Reverse geocoding goes through a Geocoder built from a config
 * geocoder and a fallback, added in that order.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import app.extensions.toAndroidLocation
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.weather.WeatherForecast
import app.geocoding.Geocoder
import app.geocoding.GeocoderConfig
import app.geocoding.GeocoderFallback
import app.geocoding.PostalLocation

class WeatherViewModel(application: Application) : AndroidViewModel(application) {

    private val oax: OAX = OAX(application)

    private var lastId: String? = null
    private var forecastLiveData: SyncLiveData<WeatherForecast?>? = null

    private val locationSources = mutableListOf<SyncLiveData<PostalLocation?>>()

    private val apiClient: Geocoder = Geocoder.builder()
        .add(GeocoderConfig(application))
        .add(GeocoderFallback())

    override fun onCleared() {
        super.onCleared()

        oax.cancel()
        forecastLiveData?.stop()
        locationSources.forEach { it.stop() }
    }

    /**
     * Each call builds and starts a new source. The view model keeps it to stop it when cleared.
     */
    fun loadLocationInfo(location: ApiLocation): LiveData<PostalLocation?> {
        val source = object : SyncLiveData<PostalLocation?>(getApplication(), null) {
            override fun requestSync() {
                // Each sync calls cancel on this source's api before queuing the next lookup. That
                // lookup runs the Geocoder reverse geocode on the converted location inside a
                // block and posts the result as the value.
                api.cancel()

                api.util()
                    .block<PostalLocation?> {
                        apiClient.reverseGeocode(location.toAndroidLocation())
                    }
                    .async { value = it }
            }
        }

        source.start()
        locationSources.add(source)

        return source
    }

    fun loadForecast(id: String): LiveData<WeatherForecast?> {
        // Example: calling loadForecast("a") twice returns the same loader. A following
        // loadForecast("b") stops it and starts a new one.
        return if (id != lastId || forecastLiveData == null) {
            lastId = id
            forecastLiveData?.stop()
            forecastLiveData = ForecastLiveData(id, getApplication())
            forecastLiveData!!.start()
            forecastLiveData!!
        } else {
            forecastLiveData!!
        }
    }

    fun reloadForecast() {
        forecastLiveData?.refresh()
    }

    fun refreshForecast() {
        forecastLiveData?.requestSync()
    }

    private class ForecastLiveData(
        private val id: String,
        application: Application
    ) : SyncLiveData<WeatherForecast?>(application, null) {

        override fun requestSync() {
            api.weather().loadForecast(id)
                .async { value = it }
        }

        override fun refresh() {
            // Uses the UPDATE policy without a maxStale setting, while plain syncs pass no caching
            // options.
            api.weather().loadForecast(
                id,
                CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build()
            )
                .async { value = it }
        }

    }

}
