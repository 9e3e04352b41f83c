package com.zendelix.showcase.framework

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.shape.MaterialShapeDrawable
import com.zendelix.navigation.R
import com.zendelix.sdk.ResultListener
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapConfig
import navigation.MapLayoutParams

/**
 * A screen of the app: shown in the main container over the shared map, titled from its
 * arguments ("module_title" or the string id "module_title_id", menu "module_toolbar_menu_id").
 */
open class AppFragment : BaseFragment() {

    /** Lays the shared map and the bottom bar out for the current fragment. */
    interface Updatable {
        fun update(): MapLayoutParams?

        /**
         * Collapses the host's expanded content sheet ([ContentSheet]); a host without one has none
         * to collapse and opens its drawer instead (the map's menu button).
         */
        fun collapse() {
            (this as? BaseFragment.FragmentActionHandler)?.openDrawer()
        }
    }

    /** The shared map's controls that the host offers to the fragments. */
    interface InteractionListener {
        fun withMapInteraction(listener: ResultListener<MapBoxFragment.MapInteraction>)
        fun setMapFullscreen(enable: Boolean)
        fun isMapFullscreen(): Boolean
        fun refreshMap()
        fun setMapAccessibility(isAccessible: Boolean)
    }

    /** A sheet holding the fragment's content above the map. */
    interface ContentSheet {
        fun isExpanded(): Boolean
    }

    /** The screen title from the arguments: the string, else the string id. */
    val title: String?
        get() {
            val args = arguments ?: return null
            val titleId = args.getInt(ARG_TITLE_ID, 0)
            return args.getString(ARG_TITLE) ?: if (titleId != 0) getString(titleId) else null
        }

    val updatable: Updatable?
        get() = findCallback(this, Updatable::class.java)

    val contentSheet: ContentSheet?
        get() = findCallback(this, ContentSheet::class.java)

    val mapHost: MapHost.Callbacks?
        get() = findCallback(this, MapHost.Callbacks::class.java)

    private val interactionListener: InteractionListener?
        get() = findCallback(this, InteractionListener::class.java)

    private var restoredState = false

    /** Whether the fragment was recreated from a saved state rather than newly created. */
    fun isRestoredState(): Boolean = restoredState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoredState = savedInstanceState != null
    }

    override fun onResume() {
        super.onResume()
        // Intent data that the navigation put into the arguments is handed over once.
        val intentData = arguments?.getBundle(ARG_INTENT_DATA) ?: return
        arguments?.remove(ARG_INTENT_DATA)
        handleIntent(intentData)
    }

    /** Called when the bottom bar shows again for this fragment. */
    open fun onShowBottomBar() {}

    /** Clears what the shared map shows as selected. */
    fun dismissSelection() = withMapInteraction { it.applyMapData(it.editMapData().selectedIds()) }

    /** Handles the extras of an intent that opened this fragment; true when handled. */
    open fun handleIntent(intentData: Bundle): Boolean = false

    /** Whether the fragment was opened as an item of the bottom bar. */
    private val openedFromMenu: Boolean
        get() = arguments?.getBoolean(ARG_BOTTOM_BAR_ITEM) == true

    open fun showsBottomBar(): Boolean = openedFromMenu

    /** The shared map's configuration while this fragment is shown. */
    open fun getMapConfig(): MapConfig = MapConfig.defaultConfig(requireContext())

    /** Shown inside another fragment (as a child screen) rather than as a screen of its own. */
    fun isEmbedded(): Boolean = parentFragment != null

    /** The fragment's bottom bar item was tapped again while the fragment is shown: it goes back to its start state. */
    open fun onReselected() {}

    open fun onMapLocked() {}

    open fun onMapUnlocked() {}

    /** A screen at the root of a navigation (such as a tab host), not one pushed on top of another. */
    open val isRootScreen: Boolean
        get() = false

    /** Called when this fragment became the current one again after a pop of the back stack. */
    open fun onBackStackPopped() {}

    /**
     * Titles the toolbar from the arguments and inflates the argument's menu into it; its menu
     * items go to [onOptionsItemSelected]. Its navigation button opens the drawer on a bottom bar
     * screen and goes back on any other. A toolbar on the app bar colour (its own or its app bar
     * layout's) is titled in the app bar's text colour (a toolbar's own title is dark).
     */
    fun setupToolbar(toolbar: Toolbar?) {
        toolbar ?: return
        moduleToolbar = toolbar
        if (barColor(toolbar) == ContextCompat.getColor(toolbar.context, R.color.customer_colors__app_bar)) {
            val appBarText = ContextCompat.getColor(toolbar.context, R.color.customer_colors__app_bar_text)
            toolbar.setTitleTextColor(appBarText)
            toolbar.setSubtitleTextColor(appBarText)
        }
        title?.let { toolbar.title = it }
        val menuId = arguments?.getInt(ARG_TOOLBAR_MENU_ID, 0) ?: 0
        if (menuId != 0) {
            toolbar.inflateMenu(menuId)
        }
        toolbar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
        if (openedFromMenu) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_24dp)
            toolbar.setNavigationOnClickListener { navigator.openDrawer() }
        } else {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description)
            toolbar.setNavigationOnClickListener { navigator.navigateBack() }
        }
    }

    /** The colour [toolbar] is drawn on: its own background's, else that of the app bar layout it is in. */
    private fun barColor(toolbar: Toolbar): Int? =
        listOfNotNull(toolbar.background, (toolbar.parent as? AppBarLayout)?.background).firstNotNullOfOrNull {
            when (it) {
                is ColorDrawable -> it.color
                is MaterialShapeDrawable -> it.fillColor?.defaultColor
                else -> null
            }
        }

    /** The toolbar set up by [setupToolbar]. */
    private var moduleToolbar: Toolbar? = null

    override fun onDestroyView() {
        moduleToolbar = null
        super.onDestroyView()
    }

    /** Shows [title] in the toolbar set up by [setupToolbar]. */
    fun setToolbarTitle(title: CharSequence?) {
        moduleToolbar?.title = title
    }

    /** Lets the content's root view take the touches, so they don't reach the map below. */
    fun setupRootView(view: View) {
        view.isClickable = true
    }

    /** A white page with a toolbar over [content]. */
    fun createToolbarPage(content: View): View {
        val context = requireContext()
        val toolbar = Toolbar(context).apply { setBackgroundResource(R.color.customer_colors__app_bar) }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(android.R.color.white)
            addView(toolbar)
            addView(content)
        }
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }

    /** Leaves this screen. */
    fun closeModule() {
        navigator.navigateBack()
    }

    fun withMapInteraction(listener: ResultListener<MapBoxFragment.MapInteraction>) {
        interactionListener?.withMapInteraction(listener)
    }

    fun isMapFullscreen(): Boolean = interactionListener?.isMapFullscreen() == true

    fun setMapFullscreen(enable: Boolean) {
        interactionListener?.setMapFullscreen(enable)
    }

    companion object {
        const val ARG_TITLE = "module_title"
        const val ARG_TITLE_ID = "module_title_id"
        const val ARG_TOOLBAR_MENU_ID = "module_toolbar_menu_id"
        const val ARG_BOTTOM_BAR_ITEM = "module_is_bottom_bar_item"
        const val ARG_INTENT_DATA = "intent_data"
    }
}
