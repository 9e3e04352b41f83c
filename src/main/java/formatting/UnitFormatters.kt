package formatting

import units.UnitSystem
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

private const val FEET_PER_METRE = 3.28084
private const val METRES_PER_MILE = 1609.344

/** A formatted value; [text] is what is shown. */
class FormattedValue(private val value: String) {
    fun text(): String = value

    override fun toString() = value
}

private fun number(locale: Locale, value: Double, decimals: Int) =
    String.format(locale, "%,.${decimals}f", value)

/** Distances given in metres: m and km, or ft and mi. */
class UnitFormatter(private val locale: Locale, private val unitSystem: UnitSystem) {
    fun formatDistance(metres: Double): String {
        if (unitSystem == UnitSystem.IMPERIAL) {
            val miles = metres / METRES_PER_MILE
            return if (miles < 0.1) number(locale, metres * FEET_PER_METRE, 0) + " ft"
            else number(locale, miles, if (miles < 100) 1 else 0) + " mi"
        }
        return if (metres < 1000) number(locale, metres, 0) + " m"
        else number(locale, metres / 1000, if (metres < 100000) 1 else 0) + " km"
    }
}

/** Altitudes in metres (m or ft) and precipitation: snow in cm, rain in mm (both in inches when imperial). */
class AltitudeFormatter(private val locale: Locale, private val unitSystem: UnitSystem) {
    private val imperial get() = unitSystem == UnitSystem.IMPERIAL

    fun format(metres: Double): String =
        if (imperial) number(locale, metres * FEET_PER_METRE, 0) + " ft" else number(locale, metres, 0) + " m"

    fun snowfall(centimetres: Double): String =
        if (imperial) number(locale, centimetres / 2.54, 1) else number(locale, centimetres, 0)

    fun rainfall(millimetres: Double): String =
        if (imperial) number(locale, millimetres / 25.4, 2) else number(locale, millimetres, 0)

    fun snowfallUnit(): String = if (imperial) "in" else "cm"

    fun rainfallUnit(): String = if (imperial) "in" else "mm"
}

/** Durations: [of] takes minutes, [format] hours (e.g. hours of sun). */
class TimeFormatter(private val locale: Locale) {
    fun of(minutes: Double) = Duration(minutes.roundToInt())

    fun format(hours: Double) = FormattedValue(number(locale, hours, if (hours % 1.0 == 0.0) 0 else 1) + " h")

    class Duration(private val minutes: Int) {
        /** "2:05 h" to show, or "2 h 5 min" to be read aloud. */
        @JvmOverloads
        fun format(visual: Boolean = true): String {
            val h = abs(minutes) / 60
            val m = abs(minutes) % 60
            val sign = if (minutes < 0) "-" else ""
            return if (visual) String.format(Locale.ROOT, "%s%d:%02d h", sign, h, m)
            else sign + listOfNotNull(if (h > 0) "$h h" else null, if (m > 0 || h == 0) "$m min" else null).joinToString(" ")
        }
    }
}

/** Percent values given from 0 to 100. */
class PercentFormatter(private val locale: Locale) {
    fun format(percent: Number) = FormattedValue(number(locale, percent.toDouble(), 0) + " %")
}

/** Temperatures given in degrees Celsius: °C or °F. */
class TemperatureFormatter(private val locale: Locale, private val unitSystem: UnitSystem) {
    fun format(celsius: Number) = FormattedValue(
        if (unitSystem == UnitSystem.IMPERIAL) number(locale, celsius.toDouble() * 9 / 5 + 32, 0) + " °F"
        else number(locale, celsius.toDouble(), 0) + " °C"
    )
}

/** Speeds given in km/h: km/h or mph. */
class SpeedFormatter(private val locale: Locale, private val unitSystem: UnitSystem) {
    fun format(kilometresPerHour: Number) = FormattedValue(
        if (unitSystem == UnitSystem.IMPERIAL) number(locale, kilometresPerHour.toDouble() * 1000 / METRES_PER_MILE, 0) + " mph"
        else number(locale, kilometresPerHour.toDouble(), 0) + " km/h"
    )
}
