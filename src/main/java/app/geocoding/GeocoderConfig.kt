/*
 * Asks the platform geocoder for the single nearest address. It returns null when there is no
 * service, on an I/O failure, when the result lacks coordinates, when it lies outside a box of the
 * zone limits centred on the place, or when it is beyond the radius. Otherwise it builds a
 * PostalLocation from the queried position and the address's parts.
 */
package app.geocoding

import android.content.Context
import android.location.Address
import android.location.Location
import java.io.IOException

/**
 * The device's geocoding service (none on some devices): the nearest address, taken only when it
 * lies inside the zone limits around the place (and within the radius, if given).
 */
class GeocoderConfig(private val context: Context, private val limits: ZoneLimits = DEFAULT_LIMITS) : Geocoder.Source {

    override fun reverseGeocode(location: Location, radius: Int?): PostalLocation? {
        if (!android.location.Geocoder.isPresent()) return null
        // An IOException, such as a network or service failure, is treated the same as finding no
        // address.
        val address: Address = try {
            @Suppress("DEPRECATION")
            android.location.Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        } ?: return null
        if (!address.hasLatitude() || !address.hasLongitude()) return null

        val found = Location("geocoder").apply {
            latitude = address.latitude
            longitude = address.longitude
        }
        // This helper point shares the address's latitude and the query's longitude. Its distance
        // to the query is the north–south offset, and its distance to the address is the east–west
        // offset.
        val north = Location("geocoder").apply { latitude = address.latitude; longitude = location.longitude }
        val dy = north.distanceTo(location)
        val dx = north.distanceTo(found)
        // With the default 1000 × 1000 limits, an address 600 m east is rejected (600 > 500),
        // while one 400 m east and 400 m north is kept, although it lies about 566 m away.
        if (dx > limits.width / 2f || dy > limits.height / 2f) return null
        if (radius != null && found.distanceTo(location) > radius) return null

        // The coordinates come from the queried location, not from the address; a location without
        // altitude gets NaN.
        return PostalLocation(
            latitude = location.latitude,
            longitude = location.longitude,
            altitude = if (location.hasAltitude()) location.altitude else Double.NaN,
            title = address.featureName,
            street = address.thoroughfare,
            houseNumber = address.subThoroughfare,
            zipcode = address.postalCode,
            town = address.locality,
            district = address.subLocality,
            region = address.adminArea,
            country = address.countryName,
        )
    }

    private companion object {
        val DEFAULT_LIMITS = object : ZoneLimits {
            override val width: Int = 1000
            override val height: Int = 1000
        }
    }
}
