package com.zendelix.showcase.framework.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * A floating action button that opens a column of mini buttons (each with an optional label)
 * above itself; choosing one or collapsing closes the column again.
 */
class SpeedDialFabButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val miniFabs = LinearLayout(context).apply {
        orientation = VERTICAL
        gravity = Gravity.END
        visibility = GONE
    }
    private val fab = FloatingActionButton(context)
    private var fabClickListener: OnClickListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        addView(miniFabs)
        addView(fab)
        fab.setOnClickListener { view -> fabClickListener?.onClick(view) ?: toggle() }
        isClickable = true
    }

    /** Wires the button as a speed dial: a tap opens or closes the mini buttons. */
    fun setup() {
        fabClickListener = null
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        fabClickListener = listener
    }

    override fun callOnClick(): Boolean = fab.callOnClick()

    /** A click on the button as a whole is one on its main button. */
    override fun performClick(): Boolean = fab.performClick()

    fun setFabBackgroundColorRes(@ColorRes color: Int) {
        fab.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
    }

    fun setFabImageResource(@DrawableRes drawable: Int) {
        fab.setImageResource(drawable)
    }

    fun setFabImageDrawable(drawable: Drawable?) {
        fab.setImageDrawable(drawable)
    }

    fun setFabColorFilter(color: Int) {
        fab.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setFabForceDarkAllowed(allowed: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fab.isForceDarkAllowed = allowed
        }
    }

    /**
     * Adds a mini button with the icon, labelled when [showLabel]; [tinted] tints the icon,
     * [hidden] keeps the row out of sight; the column opens with it. A tap collapses the dial and calls [listener].
     */
    fun addMiniFab(label: CharSequence?, icon: Drawable?, showLabel: Boolean, tinted: Boolean, hidden: Boolean,
                   backgroundColor: Int, listener: OnClickListener): View {
        val mini = FloatingActionButton(context).apply {
            size = FloatingActionButton.SIZE_MINI
            setImageDrawable(icon)
            backgroundTintList = ColorStateList.valueOf(backgroundColor)
            if (!tinted) imageTintList = null
            contentDescription = label
        }
        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
            if (showLabel && label != null) addView(TextView(context).apply { text = label })
            addView(mini)
            visibility = if (hidden) GONE else VISIBLE
        }
        mini.setOnClickListener { view ->
            collapse()
            listener.onClick(view)
        }
        miniFabs.addView(row)
        miniFabs.visibility = VISIBLE
        return row
    }

    fun getMiniFabCount(): Int = miniFabs.childCount

    private fun isExpanded(): Boolean = miniFabs.visibility == VISIBLE

    /** Closes the column and drops its mini buttons (the next opening adds them anew). */
    fun collapse() {
        miniFabs.removeAllViews()
        miniFabs.visibility = GONE
    }

    private fun toggle() {
        miniFabs.visibility = if (isExpanded()) GONE else VISIBLE
    }
}
