/*
 * Builds a dialog row of three fields for British National Grid input (grid letters, easting,
 * northing) and converts the entered text to WGS84. validateCoordinate and parseCoordinate both
 * take one string of three space-separated parts. Both build identical parseBng arguments, so
 * input that validates also parses. fillCoordinateViews works the other way, spreading one pasted
 * or hinted string over the fields in order.
 */
package app.coordinates

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.forEach
import com.zendelix.navigation.R
import conversion.CoordinateConverter
import model.ParsedCoordinate
import dimensions.DimensionUtils

class BritishGridRow(context: Context) : BaseCoordinateDialog(context) {

    /**
     * Padding to this width, then converting to Int and back, turns an empty part into "0" and
     * leaves "47" as "47".
     */
    private val padLength = 5

    /**
     * Matches a whole reference such as "SX 47113 46184": one letter from the set, up to two more
     * letters, then two numbers of up to five digits, each after one or two spaces, commas or
     * dots.
     */
    private val coordinatePattern = Regex("^[NSHOTJXnshotjx][a-zA-Z]{0,2}?[\\s,.]{1,2}\\d{0,5}[\\s,.]{1,2}\\d{0,5}$")

    init {
        title = "british"
        addLines(getViews())
    }

    private fun getViews(): List<View> {
        val items = mutableListOf<View>()
        val alphaPattern = Regex("^[NSHOTJXnshotjx][a-zA-Z]?$")

        items.add(CoordinateField(context, this).apply {
            setConfiguration(
                CoordinateField.FieldConfig(
                    regex = alphaPattern,
                    maxLength = 2,
                    placeHolder = "SX",
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                    filter = letterInputFilter,
                    listener = this@BritishGridRow
                )
            )
        })

        items.add(spacerView)
        items.add(CoordinateField(context, this).apply {
            setConfiguration(
                CoordinateField.FieldConfig(
                    regex = Regex("^\\d*\$"),
                    maxLength = 5,
                    placeHolder = "47113",
                    listener = this@BritishGridRow
                )
            )
        })

        items.add(spacerView)
        // As the last field it gets Done instead of Next, so finishing here hides the keyboard.
        items.add(CoordinateField(context, this).apply {
            setConfiguration(
                CoordinateField.FieldConfig(
                    regex = Regex("^\\d*\$"),
                    maxLength = 5,
                    placeHolder = "46184",
                    imeNext = false,
                    listener = this@BritishGridRow
                )
            )
        })

        return items
    }

    /**
     * Returns true when the input is invalid, after showing the error for the first failing check,
     * and false when it is usable. For example, "SX 4711a 46184" stops at the easting check
     * because "0011a"... is not a number.
     */
    override fun validateCoordinate(coordinate: String): Boolean {
        val list = splitCoordinate(coordinate)
        when {
            list.isEmpty() || list.size != 3 -> {
                showError(context.getString(R.string.coordinates_invalidcoordinate))
                return true
            }

            list[0].isEmpty() -> {
                showError(context.getString(R.string.coordinates_enterzone))
                return true
            }

            // An empty easting passes here, since padding makes it "00000".
            list[1].padStart(padLength, '0').toIntOrNull() == null -> {
                showError(context.getString(R.string.coordinates_eastingnotzone))
                return true
            }

            list[2].padStart(padLength, '0').toIntOrNull() == null -> {
                showError(context.getString(R.string.coordinates_northingnotzone))
                return true
            }

            CoordinateConverter.parseBng(
                list[0],
                list[1].padStart(padLength, '0').toIntOrNull().toString(),
                list[2].padStart(padLength, '0').toIntOrNull().toString()
            ) == null -> {
                showError(context.getString(R.string.coordinates_invalidcoordinate))
                return true
            }

            else -> return false
        }
    }

    /**
     * Returns null without clearing the fields when the type differs. It also returns null when
     * parseBng rejects the input.
     */
    override fun parseCoordinate(type: String, coordinate: String): ParsedCoordinate? {
        if (this.type != type) return null
        clearCoordinateViews()
        val list = splitCoordinate(coordinate)
        // Convert from British National Grid to WGS84
        return CoordinateConverter.parseBng(
            list[0],
            list[1].padStart(padLength, '0').toIntOrNull().toString(),
            list[2].padStart(padLength, '0').toIntOrNull().toString()
        )?.let { CoordinateConverter.transform(it, "EPSG:27700", "EPSG:4326") }
    }

    /**
     * A double space yields an extra empty part, which fails the three-part check in
     * validateCoordinate.
     */
    private fun splitCoordinate(string: String): List<String> {
        return string.split(" ")
    }

    /**
     * Splits on the first space, comma or dot found, so every separator must be that same
     * character. "SX 47113 46184" fills the three fields, while "SX 47113,46184" gives two parts
     * and shows an error.
     */
    override fun fillCoordinateViews(coordinate: String, isHint: Boolean) {
        if (coordinatePattern.matches(coordinate)) {
            val separator = Regex("[\\s.,]").find(coordinate)?.value ?: " "
            val data = coordinate.split(separator)
            if (data.size == 3 && data.firstOrNull { it.isEmpty() } == null ) {
                val easting = data.first().toIntOrNull() ?: 0
                val northing = data.getOrNull(1)?.toIntOrNull() ?: 0

                if (easting >= 0 && northing >= 0) {
                    // Counts only CoordinateField children and skips the spacers, so data[i] lines
                    // up with letters, easting and northing in turn.
                    var i = 0
                    coordinateViewFirst?.forEach {
                        if (it is CoordinateField) {
                            if (isHint)
                                it.hint = data[i]
                            else
                                it.setText(data[i], TextView.BufferType.EDITABLE)

                            i++
                        }
                    }
                    return
                }
            }

            showError(context.getString(R.string.coordinates_invalidcoordinate))
        } else {
            // In hint mode a non-matching string is ignored. Otherwise a short toast appears 90 dp
            // above the bottom edge.
            if (!isHint) {
                Toast.makeText(
                    context,
                    R.string.coordinates_invalidcoordinate,
                    Toast.LENGTH_SHORT
                ).apply {
                    setGravity(
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                        0,
                        DimensionUtils.dpToPx(context, 90f)
                    )
                    show()
                }
            }
        }
    }
}
