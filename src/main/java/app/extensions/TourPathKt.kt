package app.extensions

import com.zendelix.sdk.objects.geojson.edit.TourPath
import com.zendelix.sdk.objects.ooi.Duration
import com.zendelix.sdk.objects.ooi.Elevation
import com.zendelix.sdk.objects.ooi.Metrics

/**
 * The metrics of the path's geometry: its length in metres along all segments, the summed climbs
 * and descents of the points with an altitude, and the recorded time in minutes (first to last
 * timestamp). Null for a path of fewer than two points.
 */
fun TourPath.calculatePathMetrics(): Metrics? {
    val main = segments.orEmpty().mapNotNull { it.main }
    val points = main.flatMap { it.joinedCoordinates().orEmpty() }
    if (points.size < 2) return null

    var length = 0.0
    var ascent = 0.0
    var descent = 0.0
    points.zipWithNext { a, b ->
        length += a.distanceTo(b)
        if (a.hasAltitude() && b.hasAltitude()) {
            val climb = b.altitude - a.altitude
            if (climb > 0) ascent += climb else descent -= climb
        }
    }
    val timestamps = main.flatMap { it.joinedTimestamps().orEmpty() }
    val minutes = if (timestamps.size >= 2) ((timestamps.last() - timestamps.first()) / 60_000L).toInt() else null

    return Metrics.builder()
        .length(length.toInt())
        .elevation(Elevation.builder().ascent(ascent.toInt()).descent(descent.toInt()).build())
        .duration(Duration.builder().minimal(minutes).moving(minutes).build())
        .build()
}
