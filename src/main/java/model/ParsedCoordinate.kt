package model

/**
 * A point read from a coordinate entry. In WGS84 (EPSG:4326) the values are degrees; in a grid
 * (EPSG:27700, 29903, 2056 or a UTM zone) [longitude] holds the easting and [latitude] the
 * northing in metres.
 */
data class ParsedCoordinate(val longitude: Double, val latitude: Double)
