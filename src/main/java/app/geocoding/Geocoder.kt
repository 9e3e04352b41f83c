package app.geocoding

import android.location.Location

/**
 * Reverse geocoding over a row of sources: each is asked in the order they were added until one
 * finds an address. [add] gives a geocoder with one more source.
 */
class Geocoder private constructor(private val sources: List<Source>) {

    /** One way to find the address of a place; null when it finds none. */
    interface Source {
        fun reverseGeocode(location: Location, radius: Int?): PostalLocation?
    }

    fun add(source: Source): Geocoder = Geocoder(sources + source)

    /** The address at the location (within [radius] metres of it, if given), or null. Blocks. */
    fun reverseGeocode(location: Location, radius: Int? = null): PostalLocation? =
        sources.firstNotNullOfOrNull { it.reverseGeocode(location, radius) }

    companion object {
        @JvmStatic
        fun builder(): Geocoder = Geocoder(emptyList())
    }
}
