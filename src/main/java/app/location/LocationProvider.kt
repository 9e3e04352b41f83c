/*
 * Publishes the device position to observers for as long as any are active, and shares one
 * instance per application. On activation it posts the newest last-known fix from the enabled GPS
 * and network providers, then listens for updates. When the last observer leaves, it stops
 * listening. Without a location permission, activation does nothing and the current value stays.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import util.SingletonHolder

/**
 * The device's position while observed (with the location permission): the last known one at
 * once, then every update of the GPS and network providers.
 */
class LocationProvider private constructor(private val application: Application) : LiveData<Location?>(), LocationListener {

    /**
     * Nullable, so a device without the service gets no values; onInactive then does nothing.
     */
    private val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private val providers: List<String>
        get() = manager?.getProviders(true).orEmpty().filter { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }

    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    override fun onActive() {
        val manager = manager ?: return
        if (!hasPermission()) return
        // Picks the most recent fix: a network fix taken 10 s ago wins over a GPS fix taken a
        // minute ago.
        providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { value = it }
        // Updates arrive on the main looper, because assigning value on a LiveData must happen on
        // the main thread. They come at most every 5 s and 10 m.
        providers.forEach { manager.requestLocationUpdates(it, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper()) }
    }

    override fun onInactive() {
        manager?.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        value = location
    }

    companion object : SingletonHolder<LocationProvider, Application>(::LocationProvider) {
        private const val MIN_TIME_MS = 5_000L
        private const val MIN_DISTANCE_M = 10f
    }
}
