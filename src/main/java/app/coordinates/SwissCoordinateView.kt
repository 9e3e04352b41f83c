/*
 * Implements a coordinate entry dialog for Swiss grid coordinates written as 2' followed by two
 * groups for the east value and 1' followed by two groups for the north value, entered in four
 * three-digit fields between fixed labels. fillCoordinateViews breaks a pasted string into the
 * four groups and fills the fields. validateCoordinate and parseCoordinate both use
 * splitCoordinate, which cuts the text at the east direction label, and then split each half at
 * apostrophes. Validation reports the first problem through showError and returns true on
 * rejection; parsing hands the groups to CoordinateConverter.parseSwissGrid and transforms the
 * result from EPSG:2056 to EPSG:4326.
 */
package app.coordinates

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zendelix.navigation.R
import app.compass.CompassDirection
import conversion.CoordinateConverter
import model.ParsedCoordinate
import dimensions.DimensionUtils

class SwissCoordinateView(context: Context) : BaseCoordinateDialog(context) {
    /**
     * Matches 2' plus two apostrophe-separated groups of up to three digits, separators, O or o,
     * separators, 1' plus two more groups, separators and N or n, for example "2'808'503 O
     * 1'271'781 N".
     */
    private val coordinateRegex = Regex("^2'\\d{0,3}'\\d{0,3}[\\s,.]{1,2}[oO][\\s.,]{1,2}1'\\d{0,3}'\\d{0,3}[\\s,.]{1,2}[nN]$")

    init {
        title = "swiss"
        addLines(getViews())
    }

    private fun getViews(): List<View> {
        return mutableListOf<View>().apply {
            // The prefixes 2' and 1' are fixed labels, not fields, so each field holds only one
            // group after a prefix.
            add(createLabel("2'"))
            add(spacerView)
            add(CoordinateField(context, this@SwissCoordinateView).apply {
                setConfiguration(CoordinateField.FieldConfig(
                    regex = Regex("^[0-9]*$"),
                    maxLength = 3,
                    placeHolder = "808",
                    listener = this@SwissCoordinateView))
            })
            add(spacerView)
            add(createLabel("'"))
            add(spacerView)
            add(CoordinateField(context, this@SwissCoordinateView).apply {
                setConfiguration(CoordinateField.FieldConfig(
                    regex = Regex("^[0-9]*$"),
                    maxLength = 3,
                    placeHolder = "503",
                    listener = this@SwissCoordinateView))
            })
            add(spacerView)
            // Direction labels come from CompassDirection, the same source that splitCoordinate
            // and validateCoordinate use to cut and strip the text.
            add(createLabel(CompassDirection.EAST.label(context)))
            add(spacerView)
            add(spacerView)
            add(spacerView)
            add(createLabel("1'"))
            add(spacerView)
            add(CoordinateField(context, this@SwissCoordinateView).apply {
                setConfiguration(CoordinateField.FieldConfig(
                    regex = Regex("^[0-9]*$"),
                    maxLength = 3,
                    placeHolder = "271",
                    listener = this@SwissCoordinateView))
            })
            add(createLabel("'"))
            add(spacerView)
            // The fourth positional argument, false, goes to FieldConfig's fourth parameter, which
            // the other three fields leave at its default.
            add(CoordinateField(context, this@SwissCoordinateView).apply {
                setConfiguration(CoordinateField.FieldConfig(
                    Regex("^\\d*$"),
                    3,
                    "781",
                    false,
                    listener = this@SwissCoordinateView))
            })
            add(spacerView)
            add(createLabel(CompassDirection.NORTH.label(context)))
        }
    }

    /**
     * Returns true after showing an error when the coordinate is rejected, and false once
     * parseSwissGrid accepts it.
     */
    override fun validateCoordinate(coordinate: String): Boolean {
        val values: List<String> = splitCoordinate(coordinate)
        if (values.isNotEmpty() && values.size == 2) {
            // The prefix stays in the string, so "2'808'503" splits into ["2", "808", "503"];
            // index 0 is the prefix and indices 1 and 2 are the groups. The north half loses its
            // direction label before splitting.
            val x: List<String> = values[0].split("'")
            val y: List<String> = values[1].replace(CompassDirection.NORTH.label(context), "").split("'")
            if (x.isNotEmpty() && x.size == 3 && y.isNotEmpty() && y.size == 3) {
                if (!x[1].isEmpty() && !x[2].isEmpty() && !y[1].isEmpty() && !y[2].isEmpty()) {
                    // The padding does not change the value passed on: "8" and "008" both become
                    // 8, which is sent as "8", so only the null check has an effect.
                    val eM: Int? = x[1].padStart(3, '0').toIntOrNull()
                    val eDM: Int? = x[2].padStart(3, '0').toIntOrNull()
                    val nM: Int? = y[1].padStart(3, '0').toIntOrNull()
                    val nDM: Int? = y[2].padStart(3, '0').toIntOrNull()

                    // Easting is checked before northing, so a bad easting is reported even when
                    // the northing is also bad.
                    if (eM != null && eDM != null) {
                        if (nM != null && nDM != null) {
                            CoordinateConverter.parseSwissGrid(eM.toString(), eDM.toString(), nM.toString(), nDM.toString()) ?: run {
                                showError(context.getString(R.string.coordinates_invalidcoordinate))
                                return true
                            }
                        } else {
                            showError(context.getString(R.string.coordinates_northingnotzone))
                            return true
                        }
                    } else {
                        showError(context.getString(R.string.coordinates_eastingnotzone))
                        return true
                    }
                } else {
                    showError(context.getString(R.string.coordinates_invalidcoordinate))
                    return true
                }
            } else {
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
     * Unlike validateCoordinate, this indexes parts directly and passes the raw groups to
     * parseSwissGrid, so it expects text that has already passed validation, with the east label
     * present and both halves holding two apostrophes.
     */
    override fun parseCoordinate(type: String, coordinate: String): ParsedCoordinate? {
        if (this.type != type) {
            return null
        }
        clearError()
        val values: List<String> = splitCoordinate(coordinate)
        val x: List<String> = values[0].split("'")
        val y: List<String> = values[1].replace(CompassDirection.NORTH.label(context), "").split("'")
        return CoordinateConverter.parseSwissGrid(x[1], x[2], y[1], y[2])?.let {
            CoordinateConverter.transform(it, "EPSG:2056", "EPSG:4326")
        }
    }

    override fun fillCoordinateViews(coordinate: String, asHint: Boolean) {
        if (coordinateRegex.matches(coordinate)) {
            // Strips direction letters first, turning the example above into "2'808'503  1'271'781
            // ", so only separator characters divide the east and north halves.
            var coordinateToFormat = Regex("[OoNnEeSsWw]").replace(coordinate, "")
            // The first run of separators becomes the delimiter; in the example it is the two
            // spaces, which gives ["2'808'503", "1'271'781 "].
            val sep: String = Regex("[\\s.,]+").find(coordinateToFormat)?.value ?: " "
            // split E and N
            val eN: List<String> = coordinateToFormat.split(sep)
            // Is the string in the correct format?
            if (eN.isEmpty() || eN.size < 2) {
                clearCoordinateViews()
                updateButtons(false)
                return
            }
            val eastParts: List<String> = eN[0].split("'")
            val northParts: List<String> = eN[1].split("'")
            if (eastParts.size < 3 || northParts.size < 3) {
                clearCoordinateViews()
                updateButtons(false)
                return
            }
            // Each group is padded to three digits, so "8" becomes "008", matching the fields'
            // three-character limit; any remaining E or N is also removed.
            val split: Array<String> = arrayOf(
                eastParts[1].padStart(3, '0'),
                eastParts[2].padStart(3, '0').replace("E", ""),
                northParts[1].padStart(3, '0'),
                northParts[2].padStart(3, '0').replace("N", "")
            )
            // Insert the split parts into the views.
            var c = 0
            // Fields receive the four groups in child order: the two east groups, then the two
            // north groups.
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
        } else {
            // On a mismatch only a direct fill shows the toast; hints are left as they were.
            if (!asHint) {
                val toast = Toast.makeText(context, R.string.coordinates_invalidcoordinate, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(context, 90f))
                toast.show()
            }
        }
    }

    /**
     * Removes whitespace before cutting at the east label, so "2'808'503 E 1'271'781 N" gives two
     * parts when that label is "E". The north label stays on the second part, and the callers
     * remove it.
     */
    fun splitCoordinate(coordinate: String): List<String> {
        // Remove all whitespace.
        val values = coordinate.filterNot { it.isWhitespace() }
        // East
        return values.split(CompassDirection.EAST.label(context))
    }
}
