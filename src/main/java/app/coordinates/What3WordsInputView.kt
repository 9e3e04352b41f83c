/*
 * Runs a dialog for entering a three-word address as three text fields, one word per row. The init
 * block builds the rows from the three getter properties and passes them to addLines.
 * validateCoordinate strips whitespace and slashes, splits the text at dots, reports the first
 * problem through showError and returns true for an error or false for valid input.
 * parseCoordinate hands the cleaned string to listener instead of returning a result.
 * fillCoordinateViews splits a dotted address and puts the words into the fields in row order,
 * either as text or as hints.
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
import model.ParsedCoordinate
import dimensions.DimensionUtils

internal class What3WordsInputView(context: Context) : BaseCoordinateDialog(context) {

    /**
     * Matches any text with exactly two dots, including empty words, e.g. "///limp.reserve.skews"
     * or "..".
     */
    private val w3wPattern = "^[^.]*\\.[^.]*\\.[^.]*$".toRegex()
    /**
     * Must stay declared above init, because the row getters read it while init runs and a later
     * declaration would not yet be assigned then.
     */
    private val separator = "///"

    init {
        title = CoordinatesItem.Type.W3W.mRawValue
        addLines(
            viewsFirstLine,
            viewsSecondLine,
            viewsThirdLine
        )
    }

    /**
     * Builds new views on every access, so reading it again gives fresh fields and not the ones
     * already shown; init reads each row once.
     */
    private val viewsFirstLine: List<View>
        get() {
            val views = mutableListOf<View>()
            views.add(createLabel(separator))
            views.add(spacerView)

            views.add(
                CoordinateField(context, this).apply {
                    // The pattern ^.*$ matches any text without a line break, so it places no
                    // limit on the word itself.
                    setConfiguration(
                        CoordinateField.FieldConfig(
                            regex = "^.*$".toRegex(),
                            maxLength = 45,
                            placeHolder = "limp",
                            inputType = InputType.TYPE_CLASS_TEXT,
                            filter = letterDotOrSlashInputFilter,
                            listener = this@What3WordsInputView
                        )
                    )
                }
            )
            return views
        }

    private val viewsSecondLine: List<View>
        get() {
            val views = mutableListOf<View>()
            // The second and third rows open with a separator and a "." label, which shows the dot
            // joining each word to the one before.
            views.add(createSeparator("//", true))
            views.add(createLabel("."))
            views.add(spacerView)

            views.add(
                CoordinateField(context, this).apply {
                    setConfiguration(
                        CoordinateField.FieldConfig(
                            regex = "^.*$".toRegex(),
                            maxLength = 45,
                            placeHolder = "reserve",
                            inputType = InputType.TYPE_CLASS_TEXT,
                            filter = letterDotOrSlashInputFilter,
                            listener = this@What3WordsInputView
                        )
                    )
                }
            )
            return views
        }

    private val viewsThirdLine: List<View>
        get() {
            val views = mutableListOf<View>()
            views.add(createSeparator("//", true))
            views.add(createLabel("."))
            views.add(spacerView)

            views.add(
                CoordinateField(context, this).apply {
                    // Unlike the first two fields, this one uses letterInputFilter and sets
                    // imeNext to false.
                    setConfiguration(
                        CoordinateField.FieldConfig(
                            regex = "^.*$".toRegex(),
                            maxLength = 45,
                            placeHolder = "skews",
                            inputType = InputType.TYPE_CLASS_TEXT,
                            filter = letterInputFilter,
                            imeNext = false,
                            listener = this@What3WordsInputView
                        )
                    )
                }
            )
            return views
        }

    /**
     * Example: " ///limp. reserve.skews" becomes "limp.reserve.skews" and splits into three parts,
     * so it returns false.
     */
    override fun validateCoordinate(coordinate: String): Boolean? {
        val fixedCoordinate = coordinate
            .filterNot { it.isWhitespace() } // Remove whitespace like whitespaces, newlines
            .replace("/", "") // Remove all slashes
            .split(".") // Split at all dots

        // split never returns an empty list, so only the size check can fire here: "a.b" gives 2
        // parts and "a.b.c.d" gives 4, and both are rejected.
        if (fixedCoordinate.isNullOrEmpty() || fixedCoordinate.size != 3) {
            showError(context.getString(R.string.coordinates_invalidcoordinate))
            return true
        }

        val first = fixedCoordinate[0]
        // An input of ".." passes the size check with three empty parts and stops here.
        if (first.isEmpty()) {
            showError(context.getString(R.string.coordinates_missingfirstword))
            return true
        }

        // All slashes were removed above, so "//." cannot occur, and substringAfter returns the
        // part unchanged.
        val second = fixedCoordinate[1].substringAfter("//.")
        if (second.isEmpty()) {
            showError(context.getString(R.string.coordinates_missingsecondword))
            return true
        }

        val third = fixedCoordinate[2].substringAfter("//.")
        if (third.isEmpty()) {
            showError(context.getString(R.string.coordinates_missingthirdword))
            return true
        }

        return false
    }

    /**
     * Always returns null; on a type match the cleaned text goes to listener, and on a mismatch
     * the current error stays shown.
     */
    override fun parseCoordinate(type: String, coordinate: String): ParsedCoordinate? {
        if (type != this@What3WordsInputView.type) {
            return null
        }
        clearError()

        // Slashes go but dots stay, so "///limp.reserve.skews" reaches the listener as
        // "limp.reserve.skews".
        listener
            ?.onCoordinateParsed(
                coordinate.filterNot { it.isWhitespace() } // Remove whitespace like whitespaces, newlines
                    .replace("/", "")
            )

        return null
    }

    override fun fillCoordinateViews(coordinate: String, asHint: Boolean) {
        // Empty input clears all fields and hides the date picker without any error.
        if (coordinate.isEmpty()) {
            clearCoordinateViews()
            updateViewsVisibility(datePickerVisible = false)
            return
        }
        if (w3wPattern.matches(coordinate)) {
            // substringAfter returns the whole string when "///" is absent, and since the pattern
            // allows exactly two dots, the split gives three parts.
            val split = coordinate.substringAfter(separator)
                .split('.')

            if (split.isNullOrEmpty() || split.size < 3) {
                clearCoordinateViews()
                updateViewsVisibility(datePickerVisible = false)
                return
            }

            // j advances only on CoordinateField children, so labels and spacers are skipped and
            // the words are used across the rows in order.
            var j = 0

            // If a row view is null, its word is not used and the next row takes split[j] one word
            // early.
            coordinateViewFirst?.run {
                repeat (childCount) {
                    val child = getChildAt(it)
                    if (child is CoordinateField) {
                        // As a hint, the word fills only the placeholder and leaves any typed text
                        // as it is.
                        if (asHint) {
                            child.hint = split[j]
                        } else {
                            child.setText(split[j], TextView.BufferType.EDITABLE)
                        }
                        j++
                    }
                }
            }

            coordinateViewSecond?.run {
                repeat (childCount) {
                    val child = getChildAt(it)
                    if (child is CoordinateField) {
                        if (asHint) {
                            child.hint = split[j]
                        } else {
                            child.setText(split[j], TextView.BufferType.EDITABLE)
                        }
                        j++
                    }
                }
            }

            coordinateViewThird?.run {
                repeat (childCount) {
                    val child = getChildAt(it)
                    if (child is CoordinateField) {
                        if (asHint) {
                            child.hint = split[j]
                        } else {
                            child.setText(split[j], TextView.BufferType.EDITABLE)
                        }
                        j++
                    }
                }
            }
        } else if (!asHint) {
            Toast.makeText(context, R.string.coordinates_invalidcoordinate, Toast.LENGTH_SHORT)
                .apply {
                    // Places the toast at the bottom centre, 90 dp above the edge.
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
}
