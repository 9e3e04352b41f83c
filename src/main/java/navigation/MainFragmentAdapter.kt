package navigation

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.navigation.LoginSource
import app.navigation.NavigationMenuManager
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.showcase.framework.AppFragment
import deeplink.DeepLinkRouter

/**
 * The main screen's navigation over its menus (bottom bar, drawer, static footer): the menu item
 * a tap or a link selects becomes the root screen in the container, with an empty back stack; the
 * screens opened from it stack on top. Which screen an item shows comes from its menu
 * configuration (NavigationMenuManager). A drawer item of no bottom bar kind opens its screen above
 * the current root instead, so that back returns to it.
 */
class MainFragmentAdapter(
    activity: FragmentActivity,
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int,
) {
    private val menus = NavigationMenuManager(activity)
    private var currentItemId = NO_ITEM

    fun setListener(listener: AppFragment.InteractionListener?) = menus.setInteractionListener(listener)

    fun addMenu(@MenuRes menuRes: Int, menu: Menu) = menus.registerMenu(menuRes, menu)

    fun setOnMenuChangedListener(listener: NavigationMenuManager.MenuChangeListener) = menus.addListener(listener)

    fun getCurrentFragment(): AppFragment? = fragmentManager.findFragmentById(containerId) as? AppFragment

    fun getBackStackCount(): Int = fragmentManager.backStackEntryCount

    fun getSourceForItemId(itemId: Int): LoginSource? = menus.getItemType(itemId)

    fun findMenuItem(source: LoginSource): MenuItem? = menus.findMenuItemByType(source)

    fun updateItem(source: LoginSource, title: String?, icon: Drawable?) = menus.updateItems(source, title, icon)

    fun setItemParameters(source: LoginSource, parameters: ObjectNode?, visible: Boolean) =
        menus.setItemsVisibility(source, parameters, visible)

    fun navigateTo(item: MenuItem): MenuItem? = navigateToItemId(item.itemId)

    /**
     * Shows the screen of the menu item as the root screen; null when the item builds none. The
     * item shown again (tapped while it is the root) keeps its screen and loses the ones above.
     * Returns the bottom bar's item of the same kind, else the item itself.
     */
    fun navigateToItemId(itemId: Int): MenuItem? = navigateToItemId(itemId, null)

    private fun navigateToItemId(itemId: Int, intent: Intent?): MenuItem? {
        val item = menus.findMenuItem(itemId) ?: return null
        val current = getCurrentFragment()
        if (itemId == currentItemId && current != null) {
            val root = fragmentManager.findFragmentByTag(ROOT_TAG + itemId) as? AppFragment ?: current
            if (intent != null && root !== current) {
                // the root screen takes the intent's data when it resumes, once the screens above are gone
                root.arguments = (root.arguments ?: Bundle()).apply {
                    putBundle(AppFragment.ARG_INTENT_DATA, DeepLinkRouter.bundleFromIntent(intent))
                }
            }
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            if (intent != null && root === current) current.handleIntent(DeepLinkRouter.bundleFromIntent(intent))
        } else {
            val fragment = menus.createFragment(itemId) ?: return null
            if (intent != null) {
                val arguments = fragment.arguments ?: Bundle()
                arguments.putBundle("intent_data", DeepLinkRouter.bundleFromIntent(intent))
                fragment.arguments = arguments
            }
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            if (menus.findBottomBarItemForItem(itemId) == null && current != null) {
                // a drawer item of no bottom bar kind opens above the bottom bar's screen: back returns to it
                fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(fragment.javaClass.name).commit()
                return item
            }
            fragmentManager.beginTransaction().replace(containerId, fragment, ROOT_TAG + itemId).commit()
            currentItemId = itemId
        }
        return menus.findBottomBarItemForItem(itemId) ?: item
    }

    /** Shows the first visible item of the kind, handing it the intent's data; null when no menu has one. */
    fun select(source: LoginSource, intent: Intent?): MenuItem? {
        val item = findMenuItem(source) ?: return null
        return navigateToItemId(item.itemId, intent)
    }

    fun open(source: LoginSource, intent: Intent?): Boolean = select(source, intent) != null

    /**
     * A project menu of the server: the bottom bar's item of its kind when there is one (first =
     * true), else its screen opened above the current one (first = false, no item).
     */
    fun navigateToRemoteMenu(remoteMenu: com.zendelix.sdk.objects.project.menu.Menu): kotlin.Pair<Boolean, MenuItem?>? {
        menus.findItemForProjectMenu(remoteMenu)?.let { item -> return kotlin.Pair(navigateToItemId(item.itemId) != null, item) }
        val fragment = menus.createFragmentForProjectMenu(remoteMenu) ?: return null
        fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(fragment.javaClass.name).commit()
        return kotlin.Pair(false, null)
    }

    fun saveState(): Parcelable = Bundle().apply { putInt(STATE_ITEM, currentItemId) }

    fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        val bundle = state as? Bundle ?: return
        bundle.classLoader = loader
        currentItemId = bundle.getInt(STATE_ITEM, NO_ITEM)
    }

    private companion object {
        const val NO_ITEM = -1
        const val ROOT_TAG = "menu_item_"
        const val STATE_ITEM = "current_item_id"
    }
}
