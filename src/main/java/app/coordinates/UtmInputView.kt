/*
 * Builds a UTM entry dialog with a zone, an easting and a northing field, then checks, converts
 * and pre-fills UTM text. validateCoordinate and parseCoordinate both split the text with
 * splitCoordinate on single spaces, so they see the same three parts, and parseCoordinate expects
 * text that validation accepted. validateCoordinate checks the parts one by one and reports only
 * the first failure through showError. fillCoordinateViews instead reads the groups of utmPattern
 * and writes them into the fields in order.
 */
package app.coordinates

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import conversion.CoordinateConverter
import model.ParsedCoordinate
import dimensions.DimensionUtils

internal class UtmInputView(context: Context) : BaseCoordinateDialog(context) {

    private val utmPattern = "^([1-9]?[0-9]?[A-HJ-NP-Za-hj-np-z])\\s*(\\d{1,7})\\s+(\\d{1,7})$"
        .toRegex()

    /**
     * views is a getter with no backing field, so reading it here works before its declaration;
     * each read builds new fields.
     */
    init {
        title = CoordinatesItem.Type.UTM.mRawValue
        addLines(views)
    }

    private val views: List<View>
        get() {
            val views = mutableListOf<View>()

            // Zone
            views.add(
                CoordinateField(context, this).apply {
                    // Every part is optional so partial zones like "3" or "32" pass while typing;
                    // maxLength 3 fits two digits and a letter.
                    setConfiguration(
                        CoordinateField.FieldConfig(
                            regex = "^[1-9]?[0-9]?[A-HJ-NP-Za-hj-np-z]?$".toRegex(),
                            maxLength = 3,
                            placeHolder = "32T",
                            inputType = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                            filter = letterOrDigitInputFilter,
                            listener = this@UtmInputView
                        )
                    )
                }
            )

            views.add(spacerView)

            // Easting (x)
            views.add(
                CoordinateField(context, this).apply {
                    setConfiguration(
                        CoordinateField.FieldConfig(
                            regex = "^\\d*$".toRegex(),
                            maxLength = 7,
                            placeHolder = "591025",
                            listener = this@UtmInputView
                        )
                    )
                }
            )

            views.add(spacerView)

            // Northing (y)
            views.add(
                CoordinateField(context, this).apply {
                    setConfiguration(
                        CoordinateField.FieldConfig(
                            regex = "^\\d*$".toRegex(),
                            maxLength = 7,
                            placeHolder = "5267506",
                            imeNext = false,
                            listener = this@UtmInputView
                        )
                    )
                }
            )

            return views
        }

    /**
     * Returns true when an error was shown, false when the input is valid.
     */
    override fun validateCoordinate(coordinate: String): Boolean? {
        val split = splitCoordinate(coordinate)
        // Exactly three parts are needed, so "32T 591025" has only two and gets the general
        // invalid-coordinate error.
        if (!split.isNullOrEmpty() && split.size == 3) {
            // A leading space gives an empty zone, e.g. " 591025 5267506" splits into "", "591025"
            // and "5267506", which triggers the zone message.
            if (split[0].isEmpty()) {
                showError(context.getString(R.string.coordinates_entutm_zone))
                return true
            }

            // Requires at least one digit and an uppercase band, so "32t" fails here though
            // utmPattern accepts it; toIntOrNull also fails on digit runs that overflow Int.
            val zoneMatch = "^(\\d+)([A-Z])$".toRegex().find(split[0])
            if (zoneMatch != null) {
                val (zone, band) = zoneMatch.destructured
                if (zone.toIntOrNull() == null || band.isEmpty()) {
                    showError(context.getString(R.string.coordinates_invalidutm))
                    return true
                }

                // toIntOrNull accepts a leading sign, so "-591025" passes here and is only
                // rejected by the full pattern check below.
                if (split[1].toIntOrNull() == null) {
                    showError(context.getString(R.string.coordinates_eastingnotzone))
                    return true
                }

                if (split[2].toIntOrNull() == null) {
                    showError(context.getString(R.string.coordinates_northingnotzone))
                    return true
                }

                // This full match catches what the part checks let through. An 8-digit easting
                // such as "12345678" fits in an Int but breaks the 7-digit limit. A zone like
                // "123T" passes the digits-plus-letter check but has more than two digits.
                if (!utmPattern.matches(coordinate)) {
                    showError(context.getString(R.string.coordinates_invalidcoordinate))
                    return true
                }

                // false tells the caller the text is a valid UTM coordinate.
                return false
            } else {
                showError(context.getString(R.string.coordinates_invalidutm))
                return true
            }
        } else {
            showError(context.getString(R.string.coordinates_invalidcoordinate))
            return true
        }
    }

    override fun parseCoordinate(type: String, coordinate: String): ParsedCoordinate? {
        // A different type returns null at once and leaves any shown error in place. The error is
        // cleared only when this view handles the type.
        if (type != this@UtmInputView.type) {
            return null
        }
        clearError()

        // Assumes validateCoordinate passed; fewer than three parts would throw here.
        val split = splitCoordinate(coordinate)
        // Builds a position from easting and northing, reads the zone string separately, and
        // converts both to EPSG:4326, the WGS 84 latitude/longitude system.
        return CoordinateConverter.convertUtm(
            CoordinateConverter.createUtmPosition(split[1], split[2]),
            CoordinateConverter.parseUtmZone(split[0]),
            "EPSG:4326"
        )
    }

    override fun fillCoordinateViews(coordinate: String, asHint: Boolean) {
        if (utmPattern.matches(coordinate)) {
            // matches was checked just above, so matchEntire cannot return null here. drop(1)
            // removes the whole-match group and leaves zone, easting and northing.
            val split = utmPattern.matchEntire(coordinate)!!.groupValues.drop(1)

            // Only CoordinateField children advance idx, so spacers are skipped and zone, easting
            // and northing fill in order.
            coordinateViewFirst?.run {
                var idx = 0
                repeat (childCount) {
                    val child = getChildAt(it)
                    if (child is CoordinateField) {
                        // As a hint the value only shows as a placeholder; otherwise it becomes
                        // editable text in the field.
                        if (asHint) {
                            child.hint = split[idx]
                        } else {
                            child.setText(split[idx], TextView.BufferType.EDITABLE)
                        }
                        idx++
                    }
                }
            }
        } else {
            // Text that does not match shows a short toast for both hint and text filling. The
            // toast sits bottom-centre, raised 90 dp converted to pixels.
            Toast.makeText(context, R.string.coordinates_invalidcoordinate, Toast.LENGTH_SHORT)
                .apply {
                    setGravity(
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                        0,
                        DimensionUtils.dpToPx(
                            context,
                            90f
                        )
                    )
                }
                .show()
        }
    }

    /**
     * Double spaces produce empty parts, which then fail the three-part check.
     */
    private fun splitCoordinate(coordinate: String): List<String> {
        return coordinate.split(" ")
    }
}
