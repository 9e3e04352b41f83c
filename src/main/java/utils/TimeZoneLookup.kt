package utils

import android.location.Location
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * The time zone of a place: the zone of the tz database whose principal location
 * (zone1970.tab, codes, coordinates and zone ids) lies nearest. Near a border the neighbour's zone
 * may win.
 */
object TimeZoneLookup {

    private class Zone(val latitude: Double, val longitude: Double, val id: String)

    private val zones: List<Zone> by lazy {
        val stream = TimeZoneLookup::class.java.getResourceAsStream("zone1970.tab") ?: return@lazy emptyList()
        stream.bufferedReader().useLines { lines ->
            lines.mapNotNull { line ->
                val fields = line.split('\t')
                val match = COORDINATES.matchEntire(fields.getOrNull(1) ?: "") ?: return@mapNotNull null
                Zone(degrees(match.groupValues[1]), degrees(match.groupValues[2]), fields[2])
            }.toList()
        }
    }

    /** An ISO 6709 part such as "+4730" or "-0073418": sign, degrees, minutes, optional seconds. */
    private fun degrees(value: String): Double {
        val digits = value.substring(1)
        val degreeDigits = if (digits.length % 2 == 0) 2 else 3
        val degrees = digits.substring(0, degreeDigits).toInt()
        val minutes = digits.substring(degreeDigits, degreeDigits + 2).toInt()
        val seconds = if (digits.length > degreeDigits + 2) digits.substring(degreeDigits + 2).toInt() else 0
        val result = degrees + minutes / 60.0 + seconds / 3600.0
        return if (value[0] == '-') -result else result
    }

    @JvmStatic
    fun locationToTimeZoneString(location: Location): String =
        zones.minByOrNull { zone ->
            val dLat = zone.latitude - location.latitude
            var dLon = Math.abs(zone.longitude - location.longitude)
            if (dLon > 180) dLon = 360 - dLon
            val x = dLon * cos(Math.toRadians((zone.latitude + location.latitude) / 2))
            sqrt(dLat * dLat + x * x)
        }?.id ?: "UTC"

    private val COORDINATES = Regex("([+-]\\d{4,6})([+-]\\d{5,7})")
}
