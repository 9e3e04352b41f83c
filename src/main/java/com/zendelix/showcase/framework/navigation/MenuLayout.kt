package com.zendelix.showcase.framework.navigation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.material.navigation.NavigationView
import dimensions.DimensionUtils

/**
 * A menu shown as a vertical list of rows in the drawer's header (the bottom bar's mirror and the
 * activities menu): a tap on a visible, enabled row goes to the listener, the selected item is
 * checked. Rows are drawn again when the menu is invalidated after its items changed.
 */
class MenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    @SuppressLint("RestrictedApi")
    private val menu: Menu = MenuBuilder(context)
    private var listener: NavigationView.OnNavigationItemSelectedListener? = null
    private var drawing = false

    init {
        orientation = VERTICAL
    }

    fun getMenu(): Menu = menu

    fun inflateMenu(@MenuRes menuRes: Int) {
        MenuInflater(context).inflate(menuRes, menu)
        drawRows()
    }

    fun setOnNavigationItemSelectedListener(listener: NavigationView.OnNavigationItemSelectedListener?) {
        this.listener = listener
    }

    /** Checks the item with the given id and unchecks the others. */
    fun setSelectedItemId(itemId: Int) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isCheckable = true
            item.isChecked = item.itemId == itemId
        }
        drawRows()
    }

    override fun invalidate() {
        super.invalidate()
        drawRows()
    }

    private fun drawRows() {
        // adding rows invalidates this view again
        if (drawing) return
        drawing = true
        removeAllViews()
        val padding = DimensionUtils.dpToPx(context, 12f)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (!item.isVisible) continue
            addView(TextView(context).apply {
                text = item.title
                isEnabled = item.isEnabled
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null)
                compoundDrawablePadding = padding
                setTypeface(null, if (item.isChecked) Typeface.BOLD else Typeface.NORMAL)
                setOnClickListener { onRowClicked(item) }
            })
        }
        drawing = false
    }

    private fun onRowClicked(item: MenuItem) {
        if (item.isEnabled) listener?.onNavigationItemSelected(item)
    }
}
