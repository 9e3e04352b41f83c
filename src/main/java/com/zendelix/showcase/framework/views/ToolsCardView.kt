package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.zendelix.navigation.R

/**
 * A card with a row of tool buttons (undo, redo, …) over the map; each button has a tag that the
 * listener hears when it is tapped. Taps pass only while the card is clickable.
 */
class ToolsCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : CardView(context, attrs) {

    interface ActionListener {
        fun onToolAction(tag: String)
    }

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var listener: ActionListener? = null

    init {
        addView(row)
        // the screens' tool icons are white glyphs (ic_undo_white_24dp …)
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.customer_colors__app_bar))
    }

    fun setActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    /** Adds a button; a [highlighted] one is drawn on the selected background. */
    @JvmOverloads
    fun addAction(@DrawableRes icon: Int, tag: String, highlighted: Boolean = false) {
        val size = (48 * resources.displayMetrics.density).toInt()
        row.addView(ImageView(context).apply {
            this.tag = tag
            contentDescription = LABELS[tag]?.let { context.getString(it) } ?: tag
            setImageResource(icon)
            scaleType = ImageView.ScaleType.CENTER
            isSelected = highlighted
            setOnClickListener { if (this@ToolsCardView.isClickable) listener?.onToolAction(tag) }
        }, LinearLayout.LayoutParams(size, size))
    }

    fun findActionView(tag: String): View? = row.findViewWithTag(tag)

    private companion object {
        /** The labels of the screens' tool tags (the route planner's and the point picker's). */
        val LABELS = mapOf(
            "SELECT_CATEGORY" to R.string.category,
            "UNDO" to R.string.action_undo,
            "REDO" to R.string.action_redo,
            "TOGGLE_ROUTING_ENGINE" to R.string.routeplanner_snapping,
        )
    }
}
