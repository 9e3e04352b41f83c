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

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, locale: Locale = Locale.getDefault()) = OoiFormatter(context, locale)
    }
}
