package app.geocoding

/** The size of the zone around a place, in metres, in which an address counts as the place's. */
interface ZoneLimits {
    val width: Int
    val height: Int
}
