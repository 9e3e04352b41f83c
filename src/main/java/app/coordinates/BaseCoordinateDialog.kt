package app.coordinates

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.zendelix.navigation.R
import dimensions.DimensionUtils
import model.ParsedCoordinate

/**
 * Entry form for one coordinate system: up to three rows of [CoordinateField]s with labels, an
 * error line and a confirm button. The text of the rows ([coordinateText]) is validated and parsed
 * by the subclass; the result goes to [listener].
 */
abstract class BaseCoordinateDialog(context: Context) : LinearLayout(context), CoordinateField.FieldListener {

    interface Listener {
        /** A parsed WGS84 point. */
        fun onCoordinateParsed(coordinate: ParsedCoordinate)

        /** Entries that are not parsed here (what3words) are handed on as cleaned text. */
        fun onCoordinateParsed(coordinate: String)
    }

    var listener: Listener? = null

    /** The coordinate system this form handles, e.g. "british" or a CoordinatesItem.Type raw value. */
    var title: String = ""

    val type: String get() = title

    var coordinateViewFirst: LinearLayout? = null
        private set
    var coordinateViewSecond: LinearLayout? = null
        private set
    var coordinateViewThird: LinearLayout? = null
        private set

    private val errorView = TextView(context).apply {
        setTextColor(Color.rgb(0xB0, 0x00, 0x20))
        visibility = View.GONE
    }

    private val confirmButton = Button(context).apply {
        setText(R.string.coordinates_confirm)
        isEnabled = false
        setOnClickListener { confirm() }
    }

    val letterInputFilter = InputFilter { source, start, end, _, _, _ ->
        source.subSequence(start, end).filter { it.isLetter() }.takeIf { it.length != end - start }
    }
    val letterOrDigitInputFilter = InputFilter { source, start, end, _, _, _ ->
        source.subSequence(start, end).filter { it.isLetterOrDigit() }.takeIf { it.length != end - start }
    }
    val letterDotOrSlashInputFilter = InputFilter { source, start, end, _, _, _ ->
        source.subSequence(start, end).filter { it.isLetter() || it == '.' || it == '/' }
            .takeIf { it.length != end - start }
    }

    init {
        orientation = VERTICAL
        val padding = DimensionUtils.dpToPx(context, 16f)
        setPadding(padding, padding, padding, padding)
    }

    /**
     * Returns true when the entry was refused and an error is shown; false (or null) when it is
     * valid.
     */
    abstract fun validateCoordinate(coordinate: String): Boolean?

    /** The entry as a WGS84 point, or null when [type] is not this form's type. */
    abstract fun parseCoordinate(type: String, coordinate: String): ParsedCoordinate?

    /** Splits a pasted or given coordinate into the fields, as text or as hints. */
    abstract fun fillCoordinateViews(coordinate: String, asHint: Boolean)

    /** A new spacer each call: one space in the entry text. */
    val spacerView: View
        get() = View(context).apply {
            layoutParams = LayoutParams(DimensionUtils.dpToPx(context, 4f), 1)
        }

    fun createLabel(text: String): TextView = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER_VERTICAL
    }

    /** A separator that belongs to the entry text; a [hidden] one takes no room on screen. */
    fun createSeparator(text: String, hidden: Boolean = false): TextView = createLabel(text).apply {
        if (hidden) visibility = View.GONE
    }

    /** A choice between labels, such as N and S; the first is checked. */
    fun createLabelView(labels: List<String>): RadioGroup = RadioGroup(context).apply {
        orientation = HORIZONTAL
        labels.forEachIndexed { index, label ->
            addView(RadioButton(context).apply {
                id = View.generateViewId()
                text = label
                isChecked = index == 0
            })
        }
    }

    /** Adds one row for each list of views, then the error line and the confirm button. */
    fun addLines(vararg lines: List<View>) {
        lines.forEachIndexed { index, views ->
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                views.forEach { addView(it) }
            }
            when (index) {
                0 -> coordinateViewFirst = row
                1 -> coordinateViewSecond = row
                else -> coordinateViewThird = row
            }
            addView(row)
        }
        addView(errorView)
        addView(confirmButton, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { gravity = Gravity.END })
    }

    private val rows: List<LinearLayout> get() = listOfNotNull(coordinateViewFirst, coordinateViewSecond, coordinateViewThird)

    private val fields: List<CoordinateField>
        get() = rows.flatMap { row -> (0 until row.childCount).mapNotNull { row.getChildAt(it) as? CoordinateField } }

    /**
     * The entry as text: field and label texts and the checked direction in order, with one space
     * between two fields that only spacers separate ("32T 591025 5267506", "47°33'48.91\"N,…").
     */
    val coordinateText: String
        get() = rows.joinToString("") { row ->
            val text = StringBuilder()
            var previousIsField = false
            var spaced = false
            for (index in 0 until row.childCount) {
                val view = row.getChildAt(index)
                if (view !is TextView && view !is RadioGroup) {
                    spaced = true
                    continue
                }
                if (view is CoordinateField && previousIsField && spaced) text.append(' ')
                text.append(
                    if (view is RadioGroup) view.findViewById<RadioButton>(view.checkedRadioButtonId)?.text ?: ""
                    else (view as TextView).text
                )
                previousIsField = view is CoordinateField
                spaced = false
            }
            text
        }

    /** Validates and parses the entry; a valid WGS84 point goes to [listener]. */
    fun confirm() {
        val text = coordinateText
        if (validateCoordinate(text) == true) return
        parseCoordinate(type, text)?.let { listener?.onCoordinateParsed(it) }
    }

    fun showError(message: String) {
        errorView.text = message
        errorView.visibility = View.VISIBLE
    }

    fun clearError() {
        errorView.text = ""
        errorView.visibility = View.GONE
    }

    fun clearCoordinateViews() {
        fields.forEach { it.clearText() }
        updateButtons(false)
    }

    fun updateButtons(enabled: Boolean) {
        confirmButton.isEnabled = enabled
    }

    /** Shows the confirm row and error line only while an entry can be picked. */
    fun updateViewsVisibility(datePickerVisible: Boolean) {
        confirmButton.visibility = if (datePickerVisible) View.VISIBLE else View.GONE
        if (!datePickerVisible) clearError()
    }

    /** A typed separator (the dot between what3words) moves on to the next field. */
    fun onSeparatorTyped() {
        val all = fields
        val next = all.getOrNull(all.indexOfFirst { it.hasFocus() } + 1) ?: return
        next.focusAndShowKeyboard()
    }

    override fun onTextEdited(hasText: Boolean) {
        clearError()
        updateButtons(fields.any { !it.text.isNullOrEmpty() })
    }

    override fun onFocusChanged(hasFocus: Boolean) {}
}
