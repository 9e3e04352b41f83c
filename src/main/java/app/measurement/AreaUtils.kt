package app.measurement

import com.mapbox.geojson.Polygon
import kotlin.math.abs
import kotlin.math.sin

/** Areas on the earth's surface. */
object AreaUtils {

    private const val EARTH_RADIUS_M = 6_378_137.0

    /**
     * The polygon's area in square metres on a spherical earth (outer ring less its holes).
     */
    @JvmStatic
    fun area(polygon: Polygon): Double {
        val rings = polygon.coordinates()
        if (rings.isEmpty()) return 0.0
        return ringArea(rings[0]) - rings.drop(1).sumOf { ringArea(it) }
    }

    private fun ringArea(ring: List<com.mapbox.geojson.Point>): Double {
        if (ring.size < 3) return 0.0
        var total = 0.0
        for (i in ring.indices) {
            val p1 = ring[i]
            val p2 = ring[(i + 1) % ring.size]
            total += Math.toRadians(p2.longitude() - p1.longitude()) *
                (2 + sin(Math.toRadians(p1.latitude())) + sin(Math.toRadians(p2.latitude())))
        }
        return abs(total * EARTH_RADIUS_M * EARTH_RADIUS_M / 2.0)
    }
}
