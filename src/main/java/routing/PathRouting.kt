package routing

import com.zendelix.sdk.objects.geojson.edit.TourPath

/**
 * Routing settings read from a recorded path when its category gives none: the average speed of
 * its timed segments, and the hiking profile for a walking pace.
 */
object PathRouting {

    /** The walking pace limit, in km/h. */
    private const val WALKING_SPEED_KMH = 7.0

    /** (profile, speed in km/h); either is null when the path does not tell. */
    @JvmStatic
    fun routingSpeedAndProfile(path: TourPath): Pair<String?, Double?> {
        var meters = 0.0
        var millis = 0L
        for (segment in path.segments.orEmpty()) {
            val main = segment.main ?: continue
            val points = main.coordinates.orEmpty()
            val times = main.timestamps.orEmpty()
            if (points.size < 2 || times.size != points.size) continue
            meters += points.zipWithNext { a, b -> a.distanceTo(b) }.sum()
            millis += times.last() - times.first()
        }
        if (meters <= 0.0 || millis <= 0L) {
            return Pair(null, null)
        }
        val speed = meters / 1000.0 / (millis / 3_600_000.0)
        return Pair(if (speed <= WALKING_SPEED_KMH) "hiking" else null, speed)
    }
}
