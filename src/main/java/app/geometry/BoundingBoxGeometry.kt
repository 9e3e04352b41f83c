/*
 * Turns a bounding box into a single-ring GeoJSON polygon, built only from its south-west and
 * north-east corners.
 */
package app.geometry

import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.zendelix.sdk.objects.BoundingBox

/** The box as a closed polygon ring: south-west, south-east, north-east, north-west. */
fun BoundingBox.toGeometry(): Polygon {
    val sw = southWest
    val ne = northEast
    // The ring repeats its first point at the end, since a GeoJSON linear ring must be closed.
    return Polygon.fromLngLats(
        listOf(
            listOf(
                Point.fromLngLat(sw.longitude, sw.latitude), Point.fromLngLat(ne.longitude, sw.latitude),
                Point.fromLngLat(ne.longitude, ne.latitude), Point.fromLngLat(sw.longitude, ne.latitude),
                Point.fromLngLat(sw.longitude, sw.latitude),
            )
        )
    )
}
