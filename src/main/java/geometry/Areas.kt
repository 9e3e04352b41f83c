package geometry

import com.mapbox.geojson.Polygon
import kotlin.math.abs
import kotlin.math.sin

/** Areas of map geometries on the earth's sphere. */
object Areas {

    private const val EARTH_RADIUS = 6_378_137.0

    /** The area of the polygon in square metres: its outer ring less its holes. */
    @JvmStatic
    fun area(polygon: Polygon): Double {
        val rings = polygon.coordinates()
        if (rings.isEmpty()) return 0.0
        return abs(ringArea(rings[0])) - rings.drop(1).sumOf { abs(ringArea(it)) }
    }

    /** The spherical excess formula over the ring's edges (signed by the ring's direction). */
    private fun ringArea(ring: List<com.mapbox.geojson.Point>): Double {
        if (ring.size < 3) return 0.0
        var sum = 0.0
        for (index in ring.indices) {
            val a = ring[index]
            val b = ring[(index + 1) % ring.size]
            sum += Math.toRadians(b.longitude() - a.longitude()) * (2 + sin(Math.toRadians(a.latitude())) + sin(Math.toRadians(b.latitude())))
        }
        return sum * EARTH_RADIUS * EARTH_RADIUS / 2.0
    }

}
