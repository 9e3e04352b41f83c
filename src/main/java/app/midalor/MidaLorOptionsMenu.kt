/*
 * Builds a popup menu of three checkable items that mirror the route planner options for closures,
 * ferries and lifts. The constructor inflates the menu, sets each item's checkmark from the stored
 * settings and registers this class as the click listener of each item. A click saves the opposite
 * of the item's current checkmark and then flips the checkmark to match. Callers get the popup
 * from getPopupMenu and show it themselves.
 */
package app.midalor

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import com.zendelix.showcase.settings.RoutePlannerSettings
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

internal class MidaLorOptionsMenu(
        private val context: Context,
        view: View) : MenuItem.OnMenuItemClickListener {

    /**
     * Has its own settings instance built from the given context; it is read once in init and
     * written on each click.
     */
    private val settings: RoutePlannerSettings = RoutePlannerSettings(context)

    private val popupMenu: PopupMenu
    private var ignoreClosuresItem: MenuItem? = null
    private var includeFerriesItem: MenuItem? = null
    private var includeLiftsItem: MenuItem? = null

    init {
        this.popupMenu = PopupMenu(context, view)
        popupMenu.inflate(R.menu.tour_planner_options_menu)

        val menu = popupMenu.menu
        // If an id is missing from the menu, that item stays null and no click can match it.
        ignoreClosuresItem = menu?.findItem(R.id.ignore_closures)
        ignoreClosuresItem?.setChecked(settings.isIgnoringClosures)
        ignoreClosuresItem?.setOnMenuItemClickListener(this)

        includeFerriesItem = menu?.findItem(R.id.include_ferries)
        includeFerriesItem?.setChecked(settings.isIncludingFerries)
        includeFerriesItem?.setOnMenuItemClickListener(this)

        includeLiftsItem = menu?.findItem(R.id.include_lifts)
        includeLiftsItem?.setChecked(settings.isIncludingLifts)
        includeLiftsItem?.setOnMenuItemClickListener(this)
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        if (menuItem == ignoreClosuresItem) {
            settings.setIgnoreClosures(!menuItem.isChecked)
        } else if (menuItem == includeFerriesItem) {
            settings.setIncludeFerries(!menuItem.isChecked)
        } else if (menuItem == includeLiftsItem) {
            settings.setIncludeLifts(!menuItem.isChecked)
        }

        menuItem.setChecked(!menuItem.isChecked)
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        menuItem.setActionView(View(context))
        menuItem.setOnActionExpandListener(NoOpExpandListener())
        // Returning false leaves the click unconsumed, so normal menu item handling still runs
        // after this listener.
        return false
    }

    fun getPopupMenu(): PopupMenu {
        return popupMenu
    }

    /**
     * Both methods return false, which under the OnActionExpandListener contract stops the item's
     * action view from expanding or collapsing.
     */
    private class NoOpExpandListener : MenuItem.OnActionExpandListener {

        override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
            return false
        }

        override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
            return false
        }
    }

}
