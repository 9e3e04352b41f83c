package midalor

import android.location.Location
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJson

/** Distances between places, in metres. */
object DistanceCalculator {

    /** The distance along the WGS84 ellipsoid between two locations. */
    @JvmStatic
    fun distance(from: Location, to: Location): Double = from.distanceTo(to).toDouble()

    /** The distance from [location] to the nearest point of the route. */
    fun distanceToRoute(route: GeoJson, location: ApiLocation): Float =
        route.joinedCoordinates().minOf { it.distanceTo(location) }.toFloat()

    /** The distance from [location] to the route's first point. */
    fun distanceToStart(route: GeoJson, location: ApiLocation): Float =
        route.joinedCoordinates().first().distanceTo(location).toFloat()

    /** The length of the route from its start up to the route point nearest to [location]. */
    fun distanceToStartSoFar(route: GeoJson, location: ApiLocation): Float {
        val points = route.joinedCoordinates()
        val nearest = points.indices.minBy { points[it].distanceTo(location) }
        return (1..nearest).sumOf { points[it - 1].distanceTo(points[it]) }.toFloat()
    }

    /** The distances from [location] to the route's start (first) and end (second). */
    fun startAndEndpoint(route: GeoJson, location: ApiLocation): Pair<Float, Float> {
        val points = route.joinedCoordinates()
        return Pair(points.first().distanceTo(location).toFloat(), points.last().distanceTo(location).toFloat())
    }
}
