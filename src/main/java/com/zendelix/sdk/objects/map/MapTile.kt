/*
 * Models a slippy-map tile by column x, row y and zoom, and converts between tiles and tile URLs,
 * geographic locations, tile centers and bounding boxes. A location becomes a tile by projecting
 * it with spherical Mercator onto a unit square, then scaling by the tile count per axis. A tile
 * becomes coordinates by going from pixels to meters, centered on the half-circumference constant,
 * and then from meters to latitude and longitude. Parent and child tiles come from shifting x and
 * y by one bit.
 */
package com.zendelix.sdk.objects.map

import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import java.util.regex.Pattern

/**
 * This class represents a tile on a slippy map.
 */
class MapTile(val x: Int, val y: Int, val zoom: Int) {

    companion object {

        /**
         * @exclude
         */
        const val URL_PATTERN = "/(\\d+)/(\\d+)/(\\d+)/t(?:@2x)?\\.(png|pbf)"

        /**
         * @exclude
         */
        private val TILE_URL_PATTERN = Pattern.compile(URL_PATTERN)

        @JvmStatic
        fun from(tileUrl: String?): MapTile? {
            if (tileUrl == null) {
                return null
            }

            try {
                val matcher = TILE_URL_PATTERN.matcher(tileUrl)
                if (matcher.find() && matcher.groupCount() >= 4) {
                    val x = java.lang.Integer.parseInt(matcher.group(2)
                        ?: throw NumberFormatException("Invalid formatted tileUrl group(2)"))
                    val y = java.lang.Integer.parseInt(matcher.group(3)
                        ?: throw NumberFormatException("Invalid formatted tileUrl group(3)"))
                    val zoom = java.lang.Integer.parseInt(matcher.group(1)
                        ?: throw NumberFormatException("Invalid formatted tileUrl group(1)"))

                    return MapTile(x, y, zoom)
                }
            }
            catch (e: NumberFormatException) {
                // A digit run too large for an Int lands here, and the method then returns null.
                e.printStackTrace()
            }

            return null
        }

        @JvmStatic
        fun from(location: ApiLocation, zoomLevel: Int): MapTile {
            // The tile count per axis is 2^zoom. At zoom 3 that is 8, so longitude 0, normalized
            // to 0.5, gives x = 4. toInt() truncates toward zero.
            val entireMapSize = (1 shl zoomLevel).toDouble()
            val normalizedLocation = normalizeCoordinate(location)
            return MapTile((normalizedLocation.longitude * entireMapSize).toInt(),
                (normalizedLocation.latitude * entireMapSize).toInt(), zoomLevel)
        }

        private fun normalizeCoordinate(location: ApiLocation): ApiLocation {
            val latitude = location.latitude
            val longitude = location.longitude
            var nLongitude = longitude
            // Only values above 180 are wrapped. After this, longitude -180..180 maps linearly
            // onto 0..1.
            if (longitude > 180.0) {
                nLongitude -= 360.0
            }
            nLongitude = nLongitude / 360.0 + 0.5
            // Mercator y in tile fractions runs from 0 in the north to 1 in the south, and the
            // equator gives 0.5. The returned ApiLocation holds these fractions, not degrees.
            val lat = 0.5 - Math.log(Math.tan((0.25 * Math.PI + 0.5 * latitude * Math.PI / 180.0))) / Math.PI / 2.0
            return ApiLocation(lat, nLongitude)
        }

        /**
         * @exclude
         */
        private fun convertPixelsToMeters(x: Double, y: Double, zoom: Int, tileSize: Int): DoubleArray {
            val metersPerPixel = metersPerPixel(zoom, tileSize)
            // Subtracting the half circumference moves pixel 0 to the -180 degree edge and the
            // map's center to 0 meters.
            return doubleArrayOf(x * metersPerPixel - HALF_EARTH_CIRCUMFENCE, y * metersPerPixel - HALF_EARTH_CIRCUMFENCE)
        }

        /**
         * @exclude
         */
        private fun metersPerPixel(zoom: Int, tileSize: Int): Double {
            // At zoom 0 with 256-pixel tiles, this is about 156543 meters per pixel, and the value
            // halves with each zoom level.
            return EARTH_CIRCUMFENCE / tileSize / Math.pow(2.0, zoom.toDouble())
        }

        /**
         * @exclude
         */
        private fun convertPointInMetersToLatitudeLongitude(meterX: Double, meterY: Double): ApiLocation {
            val lon = meterX / HALF_EARTH_CIRCUMFENCE * 180.0
            // This scales meters into a degree-like value that the inverse Mercator step below
            // turns into latitude.
            var lat = meterY / HALF_EARTH_CIRCUMFENCE * 180.0
            // Pixel y grows southwards, hence the negated result
            lat = -180.0 / Math.PI * (2.0 * Math.atan(Math.exp(lat * Math.PI / 180.0)) - Math.PI / 2.0)
            return ApiLocation(lat, lon)
        }

        private const val HALF_EARTH_CIRCUMFENCE = 2.0037508342789244E7

        private const val EARTH_CIRCUMFENCE = 2.0 * HALF_EARTH_CIRCUMFENCE

    }

    /**
     * Returns the center point of this map tile.
     */
    fun centerCoordinate(): ApiLocation {
        return centerCoordinate(256)
    }

    /**
     * Returns the center point of this map tile with the given [tileSize].
     */
    fun centerCoordinate(tileSize: Int): ApiLocation {
        // Adding 0.5 moves from the tile's top-left pixel to its middle.
        val px = (x + 0.5) * tileSize
        val py = (y + 0.5) * tileSize
        // This array holds meters [x, y], not degrees.
        val meters = MapTile.convertPixelsToMeters(px, py, zoom,
            tileSize)
        return MapTile.convertPointInMetersToLatitudeLongitude(meters[0],
            meters[1])
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        // An exact class check means that subclass instances never compare equal.
        if (o == null || o.javaClass != MapTile::class.java) {
            return false
        }

        // zoom is compared through Float, which matches the Float-based hash below, so equal tiles
        // hash alike.
        val mapTile = o as MapTile?
        return x == mapTile!!.x && y == mapTile.y && java.lang.Float.compare(mapTile.zoom.toFloat(), zoom.toFloat()) == 0
    }

    /**
     * Returns the bounding box in WGS84 coordinates (EPSG 4326). The tile side length is defined as
     * 256 pixels.
     */
    val boundingBox: BoundingBox
        get() {
            val tileSize = 256
            // Pixel y grows southwards, so the south-west corner uses row y+1 and the north-east
            // corner uses column x+1 at row y.
            val southWestTile = convertPixelsToMeters(x * tileSize.toDouble(), (y + 1) * tileSize.toDouble(), zoom, tileSize)
            val northEastTile = convertPixelsToMeters((x + 1) * tileSize.toDouble(), y * tileSize.toDouble(), zoom, tileSize)

            val southWest = convertPointInMetersToLatitudeLongitude(southWestTile[0], southWestTile[1])
            val northEast = convertPointInMetersToLatitudeLongitude(northEastTile[0], northEastTile[1])

            return BoundingBox.builder().southWest(southWest).northEast(northEast).build()
        }

    override fun hashCode(): Int {
        var result = x
        result = 31 * result + y
        // A zoom of 0 contributes 0. Any other zoom contributes the hash of its Float value.
        result = 31 * result + if (zoom != 0) java.lang.Float.valueOf(zoom.toFloat()).hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "MapTile{" +
                "x=" + x +
                ", y=" + y +
                ", zoom=" + zoom +
                '}'
    }

    fun getChild(): MapTile {
        // This returns the top-left of the four children, so (3,5,4) becomes (6,10,5).
        return MapTile(this.x shl 1, this.y shl 1, this.zoom + 1)
    }

    fun getParent(): MapTile {
        // Shifting right drops the low bit, so (7,11,5) becomes (3,5,4).
        return MapTile(this.x shr 1, this.y shr 1, this.zoom - 1)
    }

}
