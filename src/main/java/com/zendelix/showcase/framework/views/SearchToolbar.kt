/*
 * Builds a horizontal search bar in code from four views added left to right: a back button, a
 * query field that takes the free width, a progress spinner hidden at first, and a microphone
 * button. Back clicks, text edits, focus changes, search key presses and microphone clicks all go
 * to one Listener set with setListener. setQuery writes the field from code and can also submit.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zendelix.navigation.R

/**
 * A toolbar that holds a search field: the back arrow cancels, typing reports each change,
 * the keyboard's search action submits and the microphone button asks for a voice search.
 */
class SearchToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    interface Listener {
        fun onSearchTextChanged(query: String?)
        fun onMenuItemClick(menuItem: MenuItem): Boolean
        fun onVoiceSearchClicked()
        fun onSearchSubmitted(query: String?)
        fun onSearchCancelled()
        fun onFocusChanged(hasFocus: Boolean)
        fun onRetry()
    }

    /**
     * Every callback is called through ?., so events are dropped until setListener is called.
     */
    private var listener: Listener? = null
    private var arrowOnly = false
    private val backButton = ImageButton(context)
    private val queryEdit = EditText(context)
    private val progress = ProgressBar(context)
    private val voiceButton = ImageButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        backButton.setImageResource(R.drawable.abc_ic_ab_back_material)
        backButton.setOnClickListener { listener?.onSearchCancelled() }
        queryEdit.id = R.id.search_toolbar_query
        queryEdit.setSingleLine()
        queryEdit.imeOptions = EditorInfo.IME_ACTION_SEARCH
        queryEdit.setHint(R.string.search)
        // afterTextChanged fires for typing and for setText in setQuery, so text set from code is
        // also reported as a change.
        queryEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                listener?.onSearchTextChanged(s?.toString())
            }
        })
        queryEdit.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // The keyboard's search action arrives with a null event, and a hardware Enter
                // sends a down and then an up event. Only the null or down case submits, so Enter
                // submits once. Both cases return true, so the up event is consumed as well.
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    listener?.onSearchSubmitted(queryEdit.text?.toString())
                }
                true
            } else {
                false
            }
        }
        queryEdit.setOnFocusChangeListener { _, hasFocus -> listener?.onFocusChanged(hasFocus) }
        // GONE takes no space, so the field keeps the width until setProgressVisible(true).
        progress.visibility = View.GONE
        voiceButton.setImageResource(R.drawable.ic_mic_24dp)
        voiceButton.setOnClickListener { listener?.onVoiceSearchClicked() }
        addView(backButton)
        // A width of 0 with weight 1 gives the field all the width left after the three wrap-sized
        // buttons and spinner.
        addView(queryEdit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(progress)
        addView(voiceButton)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** With the arrow only, the back button always shows the arrow and cancels. */
    fun setArrowOnly(arrowOnly: Boolean) {
        this.arrowOnly = arrowOnly
        backButton.visibility = View.VISIBLE
    }

    /** Opens the field for typing. */
    fun expand() {
        queryEdit.requestFocus()
    }

    fun setProgressVisible(visible: Boolean?) {
        // Both null and false hide the spinner.
        progress.visibility = if (visible == true) View.VISIBLE else View.GONE
    }

    /** Puts [query] into the field (which reports it as typed) and submits it when [submit]. */
    fun setQuery(query: String?, submit: Boolean) {
        // The text watcher reports this text as a change before any submit below.
        queryEdit.setText(query)
        // Puts the cursor after the last character; a null text gives position 0.
        queryEdit.setSelection(queryEdit.text?.length ?: 0)
        if (submit) {
            // Submits the query that was passed in, which the field now holds.
            listener?.onSearchSubmitted(query)
        }
    }

}
