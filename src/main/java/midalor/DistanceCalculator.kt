package midalor

import android.location.Location

/** Distances between places, in metres. */
object DistanceCalculator {

    /** The distance along the WGS84 ellipsoid between two locations. */
    @JvmStatic
    fun distance(from: Location, to: Location): Double = from.distanceTo(to).toDouble()
}
