/*
 * A single-line EditText holding one part of a coordinate, set up by setConfiguration from a
 * FieldConfig (hint, length limit, input type, filter, IME action, FieldListener). Before that
 * call, no text, focus or editor listeners are attached and listener callbacks do nothing. Each
 * text change tells the listener whether the field has text. A long press followed by a
 * multi-character insert is treated as a paste, and the clipboard text is handed to the owning
 * row's fillCoordinateViews.
 */
package app.coordinates

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.zendelix.navigation.R

class CoordinateField(
    context: Context,
    val coordinatesRow: BaseCoordinateDialog?,
) : AppCompatEditText(context), TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    class FieldConfig(
        val regex: Regex,
        val maxLength: Int,
        val placeHolder: String,
        val imeNext: Boolean = true,
        val inputType: Int = InputType.TYPE_CLASS_NUMBER,
        val filter: InputFilter? = null,
        val listener: FieldListener? = null
    )

    interface FieldListener {
        /**
         * True if the field is not empty.
         */
        fun onTextEdited(hasText: Boolean)
        fun onFocusChanged(hasFocus: Boolean)
    }

    private var config: FieldConfig? = null
    /**
     * Set by a long press and cleared on the next text change, so only the first insert after the
     * press is treated as a paste.
     */
    private var pasteRequested = false

    init {
        background = ContextCompat.getDrawable(context, R.drawable.background_white)
        // Returning false leaves the long press unconsumed, so the default long-click handling
        // still runs.
        setOnLongClickListener {
            pasteRequested = true
            false
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // A blank string such as "  " also counts as empty.
        if (s == null || s.isEmpty() || s.isBlank()) {
            config?.listener?.onTextEdited(false)
            return
        }

        config?.listener?.onTextEdited(true)

        // what3words fields drop slashes, and a dot ends the current word
        if (coordinatesRow is What3WordsInputView) {
            if (s.contains("/")) {
                // Only the first slash is removed per change.
                s.delete(s.indexOf('/'), s.indexOf('/') + 1)
                text = s
            }
            if (s.contains('.')) {
                // Everything from the first dot onward is dropped before the row is told a
                // separator was typed.
                s.delete(s.indexOf('.'), s.length)
                text = s
                coordinatesRow.onSeparatorTyped()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // A long press followed by a multi-character insert is handled as a paste of a whole coordinate
        if (after > 1 && pasteRequested) {
            pasteRequested = false
            val mClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            val clipData = mClipboard.primaryClip
            if (clipData != null && clipData.itemCount > 0) {
                val item = clipData.getItemAt(0)
                val text = item.text
                coordinatesRow?.fillCoordinateViews(text.toString(), false)
            }
        }
        pasteRequested = false
    }

    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (imm != null)
            imm.hideSoftInputFromWindow(windowToken, 0)
    }

    fun focusAndShowKeyboard() {
        requestFocus()
        showKeyboard()
    }

    fun showKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun setConfiguration(config: FieldConfig) {
        this.config = config

        setTypeface(null, Typeface.BOLD)

        hint = config.placeHolder

        // listOfNotNull drops the optional filter when it is absent, which leaves only the length
        // limit.
        filters = listOfNotNull(
            InputFilter.LengthFilter(config.maxLength),
            config.filter
        ).toTypedArray()

        inputType = config.inputType
        isSingleLine = true
        maxLines = 1
        isAllCaps = true
        textSize = 16f
        imeOptions = if (config.imeNext)
            EditorInfo.IME_ACTION_NEXT
        else
            EditorInfo.IME_ACTION_DONE


        onFocusChangeListener = this
        setOnEditorActionListener(this)
        addTextChangedListener(this)
    }

    fun clearText() {
        text?.clear()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only Done is consumed. Returning false for other actions lets the default handling run,
        // such as moving focus on Next.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard()
            return true
        }
        return false
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        config?.listener?.onFocusChanged(hasFocus)
    }

    /**
     * One override serves both TextView.onTextChanged and TextWatcher.onTextChanged, which share
     * this signature, and it delegates to TextView.
     */
    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int,
    ) {
        super.onTextChanged(s, start, lengthBefore, lengthAfter)
    }
}
