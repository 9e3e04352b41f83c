/*
 * Builds a two-row input dialog for degree-minute-second coordinates and moves values between a
 * text form and its fields. The init block builds a latitude row (four numeric fields and a N/S
 * choice) and a longitude row (five numeric fields and an E/W choice) and hands both to addLines.
 * validateCoordinate and parseCoordinate both use splitCoordinateParts, which yields ten parts:
 * indices 0–4 for latitude and 5–9 for longitude. fillCoordinateViews goes the other way. It walks
 * both rows in child order and gives one part to each input field or radio group.
 */
package app.coordinates

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import app.compass.CompassDirection
import conversion.CoordinateConverter
import model.ParsedCoordinate
import dimensions.DimensionUtils
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import kotlin.math.abs

class CoordinateInputDialog(context: Context) : BaseCoordinateDialog(context) {

    /**
     * Matches latitude as 1–2 degree digits, 1–2 minute digits and seconds with a required decimal
     * part, then N or S, a comma, and longitude with 1–3 degree digits and an E, W or O letter, in
     * either case. ASCII quotes and prime marks are both accepted.
     */
    val coordinatePattern = Regex("\\d{1,2}\\s*°\\s*\\d{1,2}\\s*['′]\\s*\\d{1,2}\\.\\d+\\s*[\"″]\\s*[NSns]\\s*,\\s*\\d{1,3}\\s*°\\s*\\d{1,2}\\s*['′]\\s*\\d{1,2}\\.\\d+\\s*[\"″]\\s*[EWOew]")

    /**
     * Both rows must be built before addLines. The row order fixes which parts land in which
     * field.
     */
    init {
        title = CoordinatesItem.Type.DMS.mRawValue

        val viewsFirstLine = getFirstLineViews()
        val viewsSecondLine = getSecondLineViews()

        addLines(viewsFirstLine, viewsSecondLine)
    }

    private fun getFirstLineViews(): List<View> {
        val views = mutableListOf<View>()
        // The first-row fields each accept at most two digits. Their order (degrees, minutes,
        // whole seconds, decimal seconds) matches parts 0–3.
        views.add(CoordinateField(context, this).apply { setConfiguration(CoordinateField.FieldConfig(regex = Regex("^\\d{0,2}$"), maxLength = 2, placeHolder = "47", listener = this@CoordinateInputDialog)) })
        views.add(spacerView)
        views.add(createLabel("°"))
        views.add(spacerView)
        views.add(CoordinateField(context, this).apply { setConfiguration(CoordinateField.FieldConfig(regex = Regex("^\\d{0,2}$"), maxLength = 2, placeHolder = "33", listener = this@CoordinateInputDialog)) })
        views.add(spacerView)
        views.add(createLabel("'"))
        views.add(spacerView)
        views.add(CoordinateField(context, this).apply { setConfiguration(CoordinateField.FieldConfig(regex = Regex("^\\d{0,2}$"), maxLength = 2, placeHolder = "48", listener = this@CoordinateInputDialog)) })
        views.add(spacerView)
        views.add(createLabel("."))
        views.add(spacerView)
        views.add(CoordinateField(context, this).apply { setConfiguration(CoordinateField.FieldConfig(regex = Regex("^\\d{0,2}$"), maxLength = 2, placeHolder = "91", listener = this@CoordinateInputDialog)) })
        views.add(spacerView)
        views.add(createLabel("\""))
        views.add(spacerView)
        views.add(createLabelView(listOf(CompassDirection.NORTH.label(context), CompassDirection.SOUTH.label(context))))
        // The comma view closes the latitude row, just as ',' separates latitude from longitude in
        // the text form.
        views.add(createSeparator(",", true))
        return views
    }

    private fun getSecondLineViews(): List<View> {
        val views = mutableListOf<View>()
        // Longitude degrees allow three digits because valid values reach 180.
        views.add(CoordinateField(context, this).apply { setConfiguration(CoordinateField.FieldConfig(regex = Regex("^\\d{0,3}$"), maxLength = 3, placeHolder = "10", listener = this@CoordinateInputDialog)) })
        views.add(spacerView)
        views.add(createLabel("°"))
        views.add(spacerView)
        views.add(CoordinateField(context, this).apply { setConfiguration(CoordinateField.FieldConfig(regex = Regex("^\\d{0,2}$"), maxLength = 2, placeHolder = "12", listener = this@CoordinateInputDialog)) })
        views.add(spacerView)
        views.add(createLabel("'"))
        views.add(spacerView)
        views.add(CoordinateField(context, this).apply { setConfiguration(CoordinateField.FieldConfig(regex = Regex("^\\d{0,2}$"), maxLength = 2, placeHolder = "36", listener = this@CoordinateInputDialog)) })
        views.add(spacerView)
        views.add(createLabel("."))
        views.add(spacerView)
        // This is the last input of the dialog. Unlike every other field, it is configured with
        // imeNext = false.
        views.add(CoordinateField(context, this).apply { setConfiguration(CoordinateField.FieldConfig(regex = Regex("^\\d{0,2}$"), maxLength = 2, imeNext = false, placeHolder = "32", listener = this@CoordinateInputDialog)) })
        views.add(spacerView)
        views.add(createLabel("\""))
        views.add(spacerView)
        views.add(createLabelView(listOf(CompassDirection.EAST.label(context), CompassDirection.WEST.label(context))))
        return views
    }

    /**
     * Returns true once an error message has been shown and false when all checks pass. For
     * example, "47°75'48.91\"N,10°12'36.32\"E" splits into ten parts, passes the degree checks,
     * and fails at minutes because 75 is outside 0..60.
     */
    override fun validateCoordinate(coordinate: String): Boolean {
        // The degrees (parts 0 and 5) stay unpadded, so an empty one is reported below.
        var parts = splitCoordinateParts(coordinate)
                .mapIndexed { index, part -> if (index == 0 || index == 5) part else part.padStart(1, '0') }

        // Anything other than exactly ten delimiter-separated pieces is rejected before any index
        // is read.
        if (parts.isEmpty() || parts.size != 10) {
            showError(context.getString(R.string.coordinates_invalidcoordinate))
            return true
        }

        if (parts[0].isEmpty()) {
            showError(context.getString(R.string.coordinates_entlatitude))
            return true
        } else if (parts[5].isEmpty()) {
            showError(context.getString(R.string.coordinates_entlongitude))
            return true
        } else if (!(parts[0].toDouble() in -90.0..90.0)) {
            showError(context.getString(R.string.coordinates_invalidlatitude))
            return true
        } else if (!(parts[5].toDouble() in -180.0..180.0)) {
            showError(context.getString(R.string.coordinates_invalidlongitude))
            return true
        } else if (!(parts[1].toDouble() in 0.0..60.0) || !(parts[6].toDouble() in 0.0..60.0)) {
            showError(context.getString(R.string.coordinates_mins_zerotosixty))
            return true
        } else if (!(parts[2].toDouble() in 0.0..60.0) || !(parts[7].toDouble() in 0.0..60.0)) {
            showError(context.getString(R.string.coordinates_secs_zerotosixty))
            return true
        }
        return false
    }

    /**
     * Returns null when the requested type differs from this dialog's type, so callers can offer
     * the same string to several dialogs.
     */
    override fun parseCoordinate(type: String, coordinate: String): ParsedCoordinate? {
        if (this.type != type) {
            return null
        }
        clearCoordinateViews()

        // padStart(1, '0') turns an empty part into "0", so a blank minute or second field parses
        // as zero.
        val parts = splitCoordinateParts(coordinate)
                .map { it.padStart(1, '0') }

        val latitudeParts = mutableListOf<Double>()
        val longitudeParts = mutableListOf<Double>()

        // Parts 0-4 describe the latitude, parts 5-9 the longitude
        if (parts[4] == CompassDirection.SOUTH.label(context)) {
            // A south latitude is made negative regardless of the sign typed. For example, degrees
            // "47" with "S" gives -47.0.
            latitudeParts.add(-abs(parts[0].toDouble()))
        } else {
            latitudeParts.add(abs(parts[0].toDouble()))
        }
        latitudeParts.add(parts[1].toDouble())
        // Whole and decimal seconds are joined back into one number. Parts "48" and "91" give
        // 48.91.
        latitudeParts.add("${parts[2]}.${parts[3]}".toDouble())

        if (parts[9] == CompassDirection.WEST.label(context)) {
            longitudeParts.add(-abs(parts[5].toDouble()))
        } else {
            longitudeParts.add(abs(parts[5].toDouble()))
        }
        longitudeParts.add(parts[6].toDouble())
        longitudeParts.add("${parts[7]}.${parts[8]}".toDouble())

        // Each list holds signed degrees, minutes and seconds, in that order.
        return CoordinateConverter.fromParts(latitudeParts, longitudeParts)
    }

    /**
     * With asHint true, the parts go into the fields' hints and existing text is left alone.
     * Otherwise they become editable text.
     */
    override fun fillCoordinateViews(coordinate: String, asHint: Boolean) {
        if (coordinate.contains(coordinatePattern)) {
            // Symbol runs collapse to one space before splitting. "47° 33′ 48.91″ N, 10° 12′
            // 36.32″ E" becomes "47 33 48 91 N 10 12 36 32 E", which gives ten parts.
            val parts = Regex("[°'′\"″.,\\s]+").replace(coordinate, " ").split(*delimiters.toCharArray())
            // This index runs across both rows. The first row uses parts 0–4, and the second
            // continues from 5.
            var i = 0
            coordinateViewFirst?.let { nonNullRow ->
                for (index in 0 until nonNullRow.childCount) {
                    val view = nonNullRow.getChildAt(index)
                    if (view is CoordinateField) {
                        if (asHint) {
                            view.hint = parts[i]
                        } else {
                            view.setText(parts[i], TextView.BufferType.EDITABLE)
                        }
                    } else if (view is RadioGroup) {
                        for (childIndex in 0 until view.childCount) {
                            val innerView = view.getChildAt(childIndex) as RadioButton
                            // The button whose text equals the upper-cased part is checked, and
                            // every other button in the group is unchecked.
                            innerView.isChecked = innerView.text == parts[i].uppercase()
                        }
                    } else {
                        // Only input fields and direction groups consume a part
                        continue
                    }
                    i++
                }
            }
            coordinateViewSecond?.let { nonNullRow ->
                for (index in 0 until nonNullRow.childCount) {
                    val view = nonNullRow.getChildAt(index)
                    if (view is CoordinateField) {
                        if (asHint) {
                            view.hint = parts[i]
                        } else {
                            view.setText(parts[i], TextView.BufferType.EDITABLE)
                        }
                    } else if (view is RadioGroup) {
                        for (childIndex in 0 until view.childCount) {
                            val innerView = view.getChildAt(childIndex) as RadioButton
                            innerView.isChecked = innerView.text == parts[i].uppercase()
                        }
                    } else {
                        // Only input fields and direction groups consume a part
                        continue
                    }
                    i++
                }
            }
        } else {
            // The toast appears centred horizontally, 90 dp above the bottom edge.
            val toast = Toast.makeText(context, R.string.coordinates_invalidcoordinate, Toast.LENGTH_SHORT)
            val margin = DimensionUtils.dpToPx(context, 90f).toInt()
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, margin)
            toast.show()
        }
    }

    /**
     * Unlike fillCoordinateViews, this splits the raw string directly. Adjacent delimiters, such
     * as ", " between the halves, add an empty part and change the count that validateCoordinate
     * checks.
     */
    fun splitCoordinateParts(coord: String): List<String> {
        val cleanedFirst = coord.split(*delimiters.toCharArray())
        return cleanedFirst.map { it.replace(Regex("\\s"), "") }
    }

    companion object {
        /**
         * The space is itself a delimiter, so spaces between values also split parts.
         */
        private const val delimiters = "°'′\"″., "
    }
}
