/*
 * Builds two formatters from the same context, one for Locale.UK and one for Locale.US. It checks
 * that the first writes metric and the second imperial units for distance, altitude, snowfall,
 * temperature and speed. Further tests cover durations, percentages, parsing of ISO timestamps
 * with their fallbacks, and one coordinate written in decimal degrees, degrees-minutes-seconds and
 * UTM.
 */
package formatting

import org.robolectric.RuntimeEnvironment
import geo.CoordinateSystem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OoiFormatterTest {

    private val metric = OoiFormatter.create(RuntimeEnvironment.getApplication(), Locale.UK)
    private val imperial = OoiFormatter.create(RuntimeEnvironment.getApplication(), Locale.US)

    @Test
    fun unitsFollowTheLocale() {
        assertEquals("850 m", metric.unitFormatter().formatDistance(850.0))
        // Past some distance the unit becomes km with one decimal: 12345 m gives 12.3 km.
        assertEquals("12.3 km", metric.unitFormatter().formatDistance(12345.0))
        // 50 m ÷ 0.3048 ≈ 164 ft. 12345 m ÷ 1609.344 ≈ 7.67, which is shown as 7.7 mi.
        assertEquals("164 ft", imperial.unitFormatter().formatDistance(50.0))
        assertEquals("7.7 mi", imperial.unitFormatter().formatDistance(12345.0))

        assertEquals("1,234 m", metric.altitudeFormatter().format(1234.0))
        // 1234 m ÷ 0.3048 ≈ 4048.6, which rounds to 4,049 ft. Both locales use a thousands
        // separator.
        assertEquals("4,049 ft", imperial.altitudeFormatter().format(1234.0))
        assertEquals("10", metric.altitudeFormatter().snowfall(10.0))
        // 10 ÷ 2.54 ≈ 3.94, shown as 3.9. Snowfall text carries no unit in either locale.
        assertEquals("3.9", imperial.altitudeFormatter().snowfall(10.0))

        assertEquals("-3 °C", metric.temperature().format(-3).text())
        // -3 × 9/5 + 32 = 26.6, which rounds to 27 °F. 20 km/h ÷ 1.609 ≈ 12.4, shown as 12 mph.
        assertEquals("27 °F", imperial.temperature().format(-3).text())
        assertEquals("20 km/h", metric.speed().format(20.0).text())
        assertEquals("12 mph", imperial.speed().format(20.0).text())
    }

    @Test
    fun durationsAndPercentages() {
        // of() takes minutes, so 125 is 2 h 5 min. The default format writes h:mm with a
        // zero-padded minute. format(false) writes the parts in words and drops a zero hour, as
        // the case of 45 shows.
        assertEquals("2:05 h", metric.timeFormatter().of(125.0).format())
        assertEquals("2 h 5 min", metric.timeFormatter().of(125.0).format(false))
        assertEquals("0:45 h", metric.timeFormatter().of(45.0).format())
        assertEquals("45 min", metric.timeFormatter().of(45.0).format(false))
        // format() here takes hours as a decimal number.
        assertEquals("7.5 h", metric.timeFormatter().format(7.5).text())
        assertEquals("42 %", metric.percentFormatter().format(42).text())
    }

    @Test
    fun datesAreReadFromIsoTimestamps() {
        val dates = metric.dateFormatter()
        assertEquals(1690884900000L, dates.parse("2023-08-01T10:15:00Z").toMillis())
        // The offset is applied: 12:15 at +02:00 is the same instant as 10:15 UTC.
        assertEquals(1690884900000L, dates.parse("2023-08-01T12:15:00+02:00").toMillis())
        // An unreadable timestamp gives 0 millis and a null one formats to an empty string;
        // neither throws.
        assertEquals(0L, dates.parse("yesterday").toMillis())
        assertEquals("", dates.parse(null).format())
    }

    @Test
    fun coordinatesAreWrittenInEachSystem() {
        val point = metric.coordinateFormatter().forLocation(-47.563586, 10.210089)
        assertEquals("-47.563586, 10.210089", point.format())
        // 0.563586 × 60 = 33.815, which gives 33'. Then 0.815 × 60 ≈ 48.91". The minus sign of the
        // latitude becomes S.
        assertEquals("47°33'48.91\"S, 10°12'36.32\"E", point.inSystem(CoordinateSystem.GEOGRAPHIC).format())
        // A system that does not cover the point gives null rather than an empty text.
        assertEquals(null, point.inSystem(CoordinateSystem.BRITISH_GRID).format())
        // (9 + 180) / 6 = 31.5, which puts the point in zone 32. Longitude 9 is that zone's
        // central meridian, so the easting is exactly 500000. Latitude 45 falls in band T.
        val utm = metric.coordinateFormatter().forLocation(45.0, 9.0).inSystem(CoordinateSystem.UTM).format()
        assertEquals("32T 500000 4982950", utm)
    }
}
