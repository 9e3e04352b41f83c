/*
 * Stacks a progress bar, a message and a reload button, centred, and shows or hides each one from
 * the flags of the current State. Every change to state or message runs update, which recomputes
 * all visibilities, so callers can set the state and the message in either order. The reload
 * button only forwards clicks to the listener set from outside.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zendelix.navigation.R

/**
 * Shows the loading state of a screen's content: nothing while idle, a progress bar while busy
 * and an error text with a reload button when loading failed. The *_MESSAGE states add the
 * message of [setMessage]; ERRONEOUS_ICON shows the error without text.
 */
class LoadingStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * ERRONEOUS and ERRONEOUS_ICON have the same flags; only the explicit ERRONEOUS check in
     * update tells them apart.
     */
    enum class State(val busy: Boolean, val erroneous: Boolean, val withMessage: Boolean) {
        IDLE(false, false, false),
        IDLE_MESSAGE(false, false, true),
        BUSY(true, false, false),
        BUSY_MESSAGE(true, false, true),
        ERRONEOUS(false, true, false),
        ERRONEOUS_MESSAGE(false, true, true),
        ERRONEOUS_ICON(false, true, false)
    }

    private val progressBar = ProgressBar(context)
    private val messageView = TextView(context).apply { gravity = Gravity.CENTER }
    private val reloadButton = Button(context).apply { setText(R.string.loading_state_reload) }
    private var message: CharSequence? = null

    var state: State = State.IDLE
        set(value) {
            field = value
            update()
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progressBar)
        addView(messageView)
        addView(reloadButton)
        // The initial value of state is stored without running its setter, so update is called
        // here to hide the view as IDLE from the start.
        update()
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        update()
    }

    fun setOnReloadClickListener(listener: OnClickListener?) {
        reloadButton.setOnClickListener(listener)
    }

    private fun update() {
        // Message states show the text from setMessage, and plain ERRONEOUS shows the generic
        // error text. Every other state, ERRONEOUS_ICON included, shows none, so an ERRONEOUS_ICON
        // view shows only the reload button.
        val text = when {
            state.withMessage -> message
            state == State.ERRONEOUS -> context.getString(R.string.error_unknown)
            else -> null
        }
        messageView.text = text
        // A null or empty message hides the text. For example, IDLE_MESSAGE with no message leaves
        // the view visible but blank.
        messageView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        progressBar.visibility = if (state.busy) View.VISIBLE else View.GONE
        reloadButton.visibility = if (state.erroneous) View.VISIBLE else View.GONE
        // Only IDLE hides the whole view; IDLE_MESSAGE stays visible so that its message can show.
        visibility = if (state == State.IDLE) View.GONE else View.VISIBLE
    }
}
