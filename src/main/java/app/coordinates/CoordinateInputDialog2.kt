/*
 * Handles a coordinate typed as decimal degrees, using four input fields for latitude degrees,
 * latitude decimals, longitude degrees and longitude decimals, separated by "." and "," labels.
 * validateCoordinate checks a comma-joined string and shows an error when it fails.
 * parseCoordinate turns a checked string into a ParsedCoordinate. fillCoordinateViews breaks a
 * string into the four regex groups and writes them into the fields in order. The field order
 * built in getViews has to match the group order of coordinatePattern.
 */
package app.coordinates

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.CoordinatesItem

import model.ParsedCoordinate
import dimensions.DimensionUtils

class CoordinateInputDialog2(context: Context) : BaseCoordinateDialog(context) {

    /**
     * Four groups in this order: signed degrees of up to two digits, latitude decimals, signed
     * degrees of up to three digits, then longitude decimals. The dots are required, so "47.34173,
     * -10.210091" gives "47", "34173", "-10", "210091".
     */
    val coordinatePattern = Regex(
        "^([+-]?\\d{0,2})\\.(\\d*)\\s*,?\\s*([+-]?\\d{0,3})\\.(\\d*)$",
    )

    /**
     * An empty decimal part is padded to "0", so "47" with no decimals is read as 47.0.
     */
    val padLength = 1

    init {
        title = CoordinatesItem.Type.DD.mRawValue

        addLines(getViews())
    }

    private fun getViews(): List<View> {
        val views = ArrayList<View>()
        val context = context

        // latitude degrees
        views.add(CoordinateField(context, this).apply {
            // Latitude degrees accept an optional minus and at most two digits, with a signed
            // numeric keyboard.
            setConfiguration(CoordinateField.FieldConfig(
                Regex("^[-]?\\d{0,2}$"),
                3,
                "47",
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED,
                listener = this@CoordinateInputDialog2,
            ))
        })

        views.add(spacerView)
        views.add(createSeparator("."))
        views.add(spacerView)

        // latitude decimal places
        views.add(CoordinateField(context, this).apply {
            setConfiguration(CoordinateField.FieldConfig(
                Regex("^\\d*$"),
                7,
                "34173",
                listener = this@CoordinateInputDialog2,
            ))
        })

        views.add(spacerView)
        views.add(createSeparator(","))
        views.add(spacerView)

        // longitude degrees
        views.add(CoordinateField(context, this).apply {
            setConfiguration(CoordinateField.FieldConfig(
                Regex("^[-]?\\d{0,3}$"),
                4,
                "-10",
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED,
                listener = this@CoordinateInputDialog2,
            ))
        })

        views.add(spacerView)
        views.add(createSeparator("."))
        views.add(spacerView)

        // longitude decimal places
        views.add(CoordinateField(context, this).apply {
            setConfiguration(CoordinateField.FieldConfig(
                Regex("^\\d*$"),
                7,
                "210091",
                false,
                listener = this@CoordinateInputDialog2,
            ))
        })

        return views
    }

    /**
     * Returns true when the input is invalid, after showing the matching error, and false when it
     * is valid. Checks run in this order: the comma split, empty degrees, the numeric ranges, then
     * the full pattern.
     */
    override fun validateCoordinate(coordinate: String): Boolean {
        val latlongList = splitCoordinate(coordinate)

        // A string without a comma, such as "47.3", splits into one part and is rejected here.
        if (latlongList.isEmpty() || latlongList.size != 2) {
            showError(context.getString(R.string.coordinates_invalidcoordinate))
            return true
        }

        val latitudeTokens = latlongList[0].split(".")
        val latDegree = latitudeTokens[0]

        if (latDegree.isEmpty()) {
            showError(context.getString(R.string.coordinates_entlatitude))
            return true
        }

        val longitudeTokens = latlongList[1].split(".")
        val longDegree = longitudeTokens[0]

        if (longDegree.isEmpty()) {
            showError(context.getString(R.string.coordinates_entlongitude))
            return true
        }

        // "47.34173" splits into degree "47" and decimals "34173", which rebuild to 47.34173.
        val latMinute = latitudeTokens.getOrElse(1) { "" }
        val latitude =
            (latDegree + "." + latMinute.padEnd(padLength, '0')).toDouble()
        val longMinute = longitudeTokens.getOrElse(1) { "" }
        val longitude =
            (longDegree + "." + longMinute.padEnd(padLength, '0')).toDouble()

        // Both bounds are inclusive, so 90.0 passes and 90.5 fails.
        if (latitude !in -90.0..90.0) {
            showError(context.getString(R.string.coordinates_invalidlatitude))
            return true
        }

        if (longitude !in -180.0..180.0) {
            showError(context.getString(R.string.coordinates_invalidlongitude))
            return true
        }

        // Whitespace is removed first, so "47.1 , -10.2" is compared as "47.1,-10.2".
        val cleanCoordinateText = coordinate.filterNot { c -> c.isWhitespace() }
        if (!coordinatePattern.matches(cleanCoordinateText)) {
            showError(context.getString(R.string.coordinates_invalidcoordinate))
            return true
        }

        return false
    }

    /**
     * Returns null when the requested type is not this dialog's type. It expects input that passed
     * validateCoordinate, so both parts contain a dot.
     */
    override fun parseCoordinate(type: String, coordinate: String): ParsedCoordinate? {
        if (this.type != type) return null

        this.clearCoordinateViews()

        val latlongList = splitCoordinate(coordinate)

        val latDegree = latlongList[0].split(".")[0]
        val latMinute = latlongList[0].split(".")[1].padEnd(padLength, '0')
        val latitudeString = latDegree + "." + latMinute
        val latitude = latitudeString.toDouble()

        val longDegree = latlongList[1].split(".")[0]
        val longMinute = latlongList[1].split(".")[1].padEnd(padLength, '0')
        val longitudeString = longDegree + "." + longMinute
        val longitude = longitudeString.toDouble()

        // The longitude is passed before the latitude.
        return ParsedCoordinate(
            longitude,
            latitude,
        )
    }

    override fun fillCoordinateViews(coordinate: String, asHint: Boolean) {
        val coordinateTokens: List<String>

        // The raw string is matched here, so whitespace is allowed only around the comma.
        if (coordinatePattern.matches(coordinate)) {
            val cleanCoordinateText = coordinate.filterNot { c -> c.isWhitespace() }
            // degrees and decimal places of latitude, then of longitude
            coordinateTokens = coordinatePattern.matchEntire(coordinate)!!.groupValues.drop(1)
        } else {
            // On a mismatch a short toast appears 90dp above the bottom and the fields are left as
            // they are.
            Toast.makeText(context, R.string.coordinates_invalidcoordinate, Toast.LENGTH_SHORT)
                .apply {
                    setGravity(
                        Gravity.BOTTOM.or(Gravity.CENTER_HORIZONTAL),
                        0,
                        DimensionUtils.dpToPx(context, 90F),
                    )
                    show()
                }

            return
        }

        val coordinateViews = coordinateViewFirst

        if (coordinateViews is ViewGroup) {
            // index counts only CoordinateField children, so spacers and separators do not consume
            // tokens.
            var index = 0
            for (i in 0 until coordinateViews.childCount) {
                val view = coordinateViews.getChildAt(i)
                if (view is CoordinateField) {
                    if (asHint) {
                        view.hint = coordinateTokens[index]
                    } else {
                        // Text is cut to 7 characters, but hints are not.
                        view.setText(coordinateTokens[index].take(7), TextView.BufferType.EDITABLE)
                    }
                    index++
                }
            }
        }
    }

    /**
     * Splits on every comma, so "1,2,3" gives three parts, which validateCoordinate rejects.
     */
    fun splitCoordinate(coordinate: String): List<String> {
        val cleanCoordinateText = coordinate.filterNot { c -> c.isWhitespace() }
        return cleanCoordinateText.split(",")
    }
}
