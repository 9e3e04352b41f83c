/*
 * Implements a coordinate entry dialog for Irish grid references made of a zone letter, a
 * five-digit easting and a five-digit northing. fillCoordinateViews splits a pasted string into
 * the three input fields. validateCoordinate checks the space-separated text and reports the first
 * problem it finds through showError. parseCoordinate passes the same parts to
 * CoordinateConverter.parseIrishGrid and transforms the result from EPSG:29903 to EPSG:4326 (WGS
 * 84). Validation and parsing share splitCoordinate and the padding width kept in the companion
 * object.
 */
package app.coordinates

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zendelix.navigation.R
import conversion.CoordinateConverter
import model.ParsedCoordinate
import dimensions.DimensionUtils

class OsigridCoordinateView(context: Context) : BaseCoordinateDialog(context) {

    private val coordinateRegex = Regex("^(?![Ii])[a-zA-Z][\\s.,]{1,2}\\d{0,5}[\\s.,]{1,2}\\d{0,5}$")

    init {
        title = "osigrid"
        // fillCoordinateViews hands split parts to CoordinateField children in the order it meets
        // them, so the zone field must stay ahead of the easting and northing fields.
        addLines(getViews())
    }

    private fun getViews(): List<View> {
        return mutableListOf<View>().apply {
            // Zone field takes one capital letter; its regex excludes I, and letterInputFilter is
            // applied to typed input.
            add(CoordinateField(context, this@OsigridCoordinateView).apply {
                setConfiguration(CoordinateField.FieldConfig(
                    regex = Regex("^(?![Ii])[a-zA-Z]$"),
                    maxLength = 1,
                    placeHolder = "O",
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                    filter = letterInputFilter,
                    listener = this@OsigridCoordinateView))
            })
            add(spacerView)
            // Easting field takes only digits, at most getEastingNorthingLength() of them, so a
            // typed value can be no larger than 99999.
            add(CoordinateField(context, this@OsigridCoordinateView).apply {
                setConfiguration(CoordinateField.FieldConfig(
                    regex = Regex("^\\d*$"),
                    maxLength = getEastingNorthingLength(),
                    placeHolder = "14146",
                    inputType = InputType.TYPE_CLASS_NUMBER,
                    listener = this@OsigridCoordinateView))
            })
            add(spacerView)
            // Configured positionally; the fourth argument, false, goes to FieldConfig's fourth
            // parameter, which the other two fields leave at its default.
            add(CoordinateField(context, this@OsigridCoordinateView).apply {
                setConfiguration(CoordinateField.FieldConfig(
                    Regex("^\\d*$"),
                    getEastingNorthingLength(),
                    "33755",
                    false,
                    InputType.TYPE_CLASS_NUMBER,
                    listener = this@OsigridCoordinateView))
            })
        }
    }

    /**
     * Returns true after showing an error when the coordinate is rejected, and false when every
     * check passes; the checks run in order, so only the first failure is reported.
     */
    override fun validateCoordinate(coordinate: String): Boolean {
        val values: List<String> = splitCoordinate(coordinate)
        // Needs exactly three non-empty parts; a doubled space adds an empty part, which changes
        // the count and leads to rejection.
        if (values.isNotEmpty()
            && values.size == 3
            && values.none { it.isEmpty() }
        ) {
            val zone: String? = values.firstOrNull()
            if (zone == null) {
                showError(context.getString(R.string.coordinates_invalidcoordinate))
                return true
            }
            // Left-pads to five digits, so "141" becomes "00141"; padStart never shortens a longer
            // value.
            val easting: String? = values.getOrNull(1)?.padStart(getEastingNorthingLength(), '0')
            val northing: String? =
                values.lastOrNull()?.padStart(getEastingNorthingLength(), '0')

            val eastingInt = easting?.toIntOrNull()
            if (eastingInt == null) {
                showError(context.getString(R.string.coordinates_eastingnotzone))
                return true
            }
            // A six-digit value such as "123456" keeps its length after padding and parses to
            // 123456, so it fails here rather than at the null check.
            if (eastingInt !in 0..100000) {
                showError(context.getString(R.string.coordinates_invalidcoordinate))
                return true
            }

            val northingInt = northing?.toIntOrNull()
            if (northingInt == null) {
                showError(context.getString(R.string.coordinates_northingnotzone))
                return true
            }
            if (northingInt !in 0..100000) {
                showError(context.getString(R.string.coordinates_invalidcoordinate))
                return true
            }

            // Only a null result counts as failure here; parseCoordinate runs the conversion
            // again.
            CoordinateConverter.parseIrishGrid(zone, easting, northing) ?: run {
                showError(context.getString(R.string.coordinates_invalidcoordinate))
                return true
            }
        } else {
            showError(context.getString(R.string.coordinates_invalidcoordinate))
            return true
        }
        return false
    }

    /**
     * Returns null unless the requested type matches this dialog's type, so only the matching
     * dialog produces a result.
     */
    override fun parseCoordinate(type: String, coordinate: String): ParsedCoordinate? {
        if (this.type != type) {
            return null
        }
        clearError()
        val values: List<String> = splitCoordinate(coordinate)
        val zone: String? = values.firstOrNull()
        val easting: String? = values.getOrNull(1)?.padStart(getEastingNorthingLength(), '0')
        val northing: String? = values.lastOrNull()?.padStart(getEastingNorthingLength(), '0')

        // The nested lets only require easting and northing to be numeric; the padded strings, not
        // the parsed numbers, go to parseIrishGrid.
        return easting?.toIntOrNull()?.let { _ ->
            northing?.toInt()?.let { _ ->
                CoordinateConverter.parseIrishGrid(zone, easting, northing)?.let {
                    CoordinateConverter.transform(it, "EPSG:29903", "EPSG:4326")
                }
            }
        }
    }

    override fun fillCoordinateViews(coordinate: String, asHint: Boolean) {
        val match: Boolean = coordinateRegex.matches(coordinate)
        if (match) {
            // The first separator character found becomes the delimiter for the whole string, so
            // "O.14146.33755" splits into three parts, while a mixed string such as
            // "O.14146,33755" yields two parts and fails the size check.
            val sep: String = Regex("[\\s.,]").find(coordinate)?.value ?: " "
            // Split into 3 parts zone, easting, northing.
            val split: List<String> = coordinate.split(sep)
            // Validate the parsed values.
            if (split.size == 3 && !split.any { it.isEmpty() }) {
                val easting = split.first().toIntOrNull() ?: 0
                val northing = split.getOrNull(1)?.toIntOrNull() ?: 0
                if (easting >= 0 && northing >= 0) {
                    // Insert the split parts into the views.
                    var c = 0
                    // Parts are assigned to CoordinateField children in the order they appear,
                    // with c advancing once per field: zone, then easting, then northing.
                    coordinateViewFirst?.apply {
                        for (i in 0 until childCount) {
                            val p: View = getChildAt(i)
                            if (p is CoordinateField) {
                                if (asHint) {
                                    p.setHint(split[c++])
                                } else {
                                    p.setText(split[c++], TextView.BufferType.EDITABLE)
                                }
                            }
                        }
                    }
                    updateButtons(true)
                    return
                }
            }
            // Reached when the pattern matched but the split did not produce three non-empty
            // parts.
            clearCoordinateViews()
        } else {
            // Filling a hint stays silent on a mismatch; only a direct fill shows a toast, placed
            // 90 dp above the bottom edge.
            if (!asHint) {
                val toast = Toast.makeText(context, R.string.coordinates_invalidcoordinate, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(context, 90f))
                toast.show()
            }
        }
    }

    /**
     * Splits on single spaces only, while fillCoordinateViews also accepts dots and commas as
     * separators.
     */
    fun splitCoordinate(coordinate: String): List<String> {
        return coordinate.split(" ")
    }

    companion object {
        /**
         * Digit count shared by the field length limit and by the zero padding in validation and
         * parsing.
         */
        private val EASTING_NORTHING_LENGTH = 5

        @JvmStatic
        fun getEastingNorthingLength() = EASTING_NORTHING_LENGTH
    }
}
