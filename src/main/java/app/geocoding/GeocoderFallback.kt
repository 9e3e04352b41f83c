package app.geocoding

import android.location.Location

/** The last resort: the place itself, without an address. */
class GeocoderFallback : Geocoder.Source {
    override fun reverseGeocode(location: Location, radius: Int?): PostalLocation =
        PostalLocation(location.latitude, location.longitude, if (location.hasAltitude()) location.altitude else Double.NaN)
}
