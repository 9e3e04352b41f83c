package formatting

import android.content.Context
import units.UnitSystem
import java.util.Locale

/**
 * Entry to the app's formatters for numbers with units, durations, dates and coordinates, all in
 * one locale and its unit system.
 */
class OoiFormatter private constructor(val context: Context, val locale: Locale) {

    val unitSystem: UnitSystem = UnitSystem.of(locale)

    fun unitFormatter() = UnitFormatter(locale, unitSystem)

    fun altitudeFormatter() = AltitudeFormatter(locale, unitSystem)

    fun timeFormatter() = TimeFormatter(locale)

    fun percentFormatter() = PercentFormatter(locale)

    fun temperature() = TemperatureFormatter(locale, unitSystem)

    fun speed() = SpeedFormatter(locale, unitSystem)

    fun dateFormatter() = DateFormatter(context, locale)

    fun coordinateFormatter() = CoordinateFormatter()

    /** An area given in square metres: m², ha or km² (ac or mi² when imperial). */
    fun formatArea(squareMetres: Double): FormattedValue {
        val text = if (unitSystem == UnitSystem.IMPERIAL) {
            val acres = squareMetres / SQUARE_METRES_PER_ACRE
            if (acres < 640) String.format(locale, "%,.1f ac", acres) else String.format(locale, "%,.1f mi²", acres / 640)
        } else when {
            squareMetres < 10_000 -> String.format(locale, "%,.0f m²", squareMetres)
            squareMetres < 1_000_000 -> String.format(locale, "%,.1f ha", squareMetres / 10_000)
            else -> String.format(locale, "%,.1f km²", squareMetres / 1_000_000)
        }
        return FormattedValue(text)
    }

    companion object {
        private const val SQUARE_METRES_PER_ACRE = 4046.8564224

        @JvmStatic
        @JvmOverloads
        fun create(context: Context, locale: Locale = Locale.getDefault()) = OoiFormatter(context, locale)
    }
}
