package geo

import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.zendelix.sdk.objects.BoundingBox

/** Bounding boxes as map geometries. */
object BoundingBoxes {

    /** The box as a closed polygon through its four corners (longitude, latitude). */
    @JvmStatic
    fun toGeometry(box: BoundingBox): Polygon {
        val south = box.southWest.latitude
        val west = box.southWest.longitude
        val north = box.northEast.latitude
        val east = box.northEast.longitude
        val ring = listOf(
            Point.fromLngLat(west, south), Point.fromLngLat(east, south),
            Point.fromLngLat(east, north), Point.fromLngLat(west, north), Point.fromLngLat(west, south),
        )
        return Polygon.fromLngLats(listOf(ring))
    }
}
