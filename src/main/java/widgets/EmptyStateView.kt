package widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** A message for an empty list, with an optional action button below it. */
class EmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val text = TextView(context).apply { gravity = Gravity.CENTER }
    val action = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(text)
        addView(action)
        reset()
    }

    /** Clears the message and hides the action. */
    fun reset() {
        text.text = null
        action.text = null
        action.setOnClickListener(null)
        action.visibility = GONE
    }

    fun isShowingAction(): Boolean = visibility == VISIBLE && action.visibility == VISIBLE
}
