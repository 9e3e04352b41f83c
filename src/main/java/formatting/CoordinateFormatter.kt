package formatting

import conversion.CoordinateConverter
import geo.CoordinateSystem
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

/** Writes a WGS84 point in one of the [CoordinateSystem]s, in forms the coordinate entry reads back. */
class CoordinateFormatter {

    fun forLocation(latitude: Double, longitude: Double) = Location(latitude, longitude)

    class Location(private val latitude: Double, private val longitude: Double) {
        /** The point in [system]; the result's text is null where the grid does not cover it. */
        fun inSystem(system: CoordinateSystem) = FormattedCoordinate(latitude, longitude, system)

        /** Decimal degrees. */
        fun format(): String = inSystem(CoordinateSystem.DECIMAL).format()!!
    }

    class FormattedCoordinate(
        private val latitude: Double,
        private val longitude: Double,
        private val system: CoordinateSystem,
    ) {
        /**
         * "47.563586, 10.210089", "47°33'48.91\"N, 10°12'36.32\"E", "32T 591025 5267506",
         * "SX 47113 46184", "O 14146 33755" or "2'600'000 1'200'000".
         */
        fun format(): String? = when (system) {
            CoordinateSystem.DECIMAL -> String.format(Locale.US, "%.6f, %.6f", latitude, longitude)
            CoordinateSystem.GEOGRAPHIC -> dms(latitude, "N", "S") + ", " + dms(longitude, "E", "W")
            CoordinateSystem.UTM -> CoordinateConverter.toUtmString(latitude, longitude)
            CoordinateSystem.BRITISH_GRID -> CoordinateConverter.toBngString(latitude, longitude)
            CoordinateSystem.IRISH_GRID -> CoordinateConverter.toIrishGridString(latitude, longitude)
            CoordinateSystem.SWISS_LV95 -> CoordinateConverter.toSwissGridString(latitude, longitude)
        }?.takeIf { it.isNotEmpty() }

        /** Decimal degrees with five places and no space, e.g. "47.56359,10.21009"; other systems as [format]. */
        fun formatCompact(): String? =
            if (system == CoordinateSystem.DECIMAL) String.format(Locale.US, "%.5f,%.5f", latitude, longitude) else format()

        private fun dms(value: Double, positive: String, negative: String): String {
            val hundredths = (abs(value) * 360000).roundToLong()
            return String.format(
                Locale.US, "%d°%02d'%02d.%02d\"%s", hundredths / 360000, hundredths / 6000 % 60,
                hundredths / 100 % 60, hundredths % 100, if (value < 0) negative else positive,
            )
        }
    }
}
