/*
 * Feeds coordinate text through each coordinate entry view the way a user would: it fills the
 * view's fields, confirms, and catches the point passed to the listener. Parsed points are
 * compared with known positions within a tolerance in metres. Grid entries are also converted back
 * to their grid strings. The tests cover the British, Irish, Swiss and UTM grids,
 * degree-minute-second and decimal entries, pastes with unusual spacing, and entries that must be
 * refused. validateCoordinate returns true for an entry it refuses.
 */
package app.coordinates

import conversion.CoordinateConverter
import model.ParsedCoordinate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoordinateEntryTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Pastes [text] into [dialog], confirms it and returns the WGS84 point handed to the listener. */
    private fun enter(dialog: BaseCoordinateDialog, text: String): ParsedCoordinate? {
        var result: ParsedCoordinate? = null
        // Only the ParsedCoordinate callback records a result and the string overload is ignored,
        // so the helper returns null when confirm reports no point.
        dialog.listener = object : BaseCoordinateDialog.Listener {
            override fun onCoordinateParsed(coordinate: ParsedCoordinate) {
                result = coordinate
            }

            override fun onCoordinateParsed(coordinate: String) {}
        }
        dialog.fillCoordinateViews(text, false)
        dialog.confirm()
        return result
    }

    private fun assertNear(latitude: Double, longitude: Double, point: ParsedCoordinate?, metres: Double) {
        // One degree of latitude is about 111 km, so 5 m is 5 / 111000 ≈ 0.000045°. The longitude
        // tolerance is divided by cos(latitude) because degrees of longitude shrink away from the
        // equator. At 52.66°, cos ≈ 0.607, which widens it to about 0.000074°.
        val degrees = metres / 111_000
        assertEquals(latitude, point!!.latitude, degrees)
        assertEquals(longitude, point.longitude, degrees / Math.cos(Math.toRadians(latitude)))
    }

    @Test
    fun eachGridEntryGivesTheWgs84PointAndBack() {
        // Ordnance Survey's worked example (ETRS89 = WGS84 here); the Helmert shift is good to a few metres.
        val british = enter(BritishGridRow(context), "TG 51409 13177")
        assertNear(52.658008, 1.716074, british, 5.0)
        assertEquals("TG 51409 13177", CoordinateConverter.toBngString(british!!.latitude, british.longitude))

        val irish = enter(OsigridCoordinateView(context), "O 15904 34671")
        assertNear(53.34981, -6.26031, irish, 10.0)
        assertEquals("O 15904 34671", CoordinateConverter.toIrishGridString(irish!!.latitude, irish.longitude))

        // swisstopo's example for the approximate formulas.
        val swiss = enter(SwissCoordinateView(context), "2'700'000 O 1'100'000 N")
        assertNear(46.044130, 8.730497, swiss, 1.0)
        // The Swiss string comes back without the O and N letters that were in the entry.
        assertEquals("2'700'000 1'100'000", CoordinateConverter.toSwissGridString(swiss!!.latitude, swiss.longitude))

        val utm = enter(UtmInputView(context), "32T 500000 4982950")
        assertNear(45.0, 9.0, utm, 1.0)
        // The UTM round trip is checked from the exact point 45, 9, not from the parsed point.
        assertEquals("32T 500000 4982950", CoordinateConverter.toUtmString(45.0, 9.0))
    }

    @Test
    fun dmsAndDecimalEntries() {
        val dialog = CoordinateInputDialog(context)
        // Both straight and typographic minute and second marks act as separators. The seconds'
        // decimal part becomes a field of its own, so 48.91 gives 48 and 91.
        assertEquals(
            listOf("47", "33", "48", "91", "N", "10", "12", "36", "32", "E"),
            dialog.splitCoordinateParts("47°33'48.91\"N,10°12′36.32″E"),
        )
        // S makes the latitude negative, and in the next entry W makes the longitude negative.
        // Spaces after the marks are accepted.
        assertNear(-47.563586, 10.210089, enter(dialog, "47°33'48.91\"S, 10°12'36.32\"E"), 1.0)
        assertNear(47.563586, -110.210089, enter(dialog, "47° 33' 48.91\" N, 110° 12′ 36.32″ W"), 1.0)
        // A valid entry gives false. 75 minutes, or a latitude with no longitude, gives true.
        assertFalse(dialog.validateCoordinate("47°33'48.91\"N,10°12'36.32\"E"))
        assertTrue(dialog.validateCoordinate("47°75'48.91\"N,10°12'36.32\"E"))
        assertTrue(dialog.validateCoordinate("47°33'48\"N"))

        assertEquals(ParsedCoordinate(-10.210091, 47.34173), enter(CoordinateInputDialog2(context), "47.34173, -10.210091"))
    }

    @Test
    fun pastedEntriesSpacedOtherwiseFillTheFields() {
        // a decimal pair without its comma, and a UTM zone written against its easting
        assertEquals(ParsedCoordinate(-10.210091, 47.34173), enter(CoordinateInputDialog2(context), "47.34173 -10.210091"))
        // A zone written against its easting, as in 32T500000, is still split into zone and
        // easting.
        assertNear(45.0, 9.0, enter(UtmInputView(context), "32T500000 4982950"), 1.0)
        // whole degrees without their point are refused
        assertTrue(CoordinateInputDialog2(context).validateCoordinate("47,8"))
    }

    @Test
    fun emptyDegreesAreRefused() {
        val dialog = CoordinateInputDialog(context)
        // An entry is refused if the degrees are missing from either the latitude or the
        // longitude.
        assertTrue(dialog.validateCoordinate("°33'48.91\"N,10°12'36.32\"E"))
        assertTrue(dialog.validateCoordinate("47°33'48.91\"N,°12'36.32\"E"))
    }

    @Test
    fun malformedEntriesAreRefused() {
        assertTrue(BritishGridRow(context).validateCoordinate("TG 51409"))
        assertTrue(BritishGridRow(context).validateCoordinate("TA 51409 x"))
        assertTrue(BritishGridRow(context).validateCoordinate("AA 51409 13177"))
        assertTrue(OsigridCoordinateView(context).validateCoordinate("I 15904 34671"))
        assertTrue(SwissCoordinateView(context).validateCoordinate("2'900'000E1'100'000N"))
        assertTrue(UtmInputView(context).validateCoordinate("32t 591025 5267506") == true)
        assertTrue(CoordinateInputDialog2(context).validateCoordinate("91.5, 10.2"))
        // A UTM entry without a northing gives no point at all.
        assertNull(enter(UtmInputView(context), "32T 591025"))
        // Zone 61 is beyond the 60 UTM zones, so no zone is parsed.
        assertNull(CoordinateConverter.parseUtmZone("61N"))
    }
}
