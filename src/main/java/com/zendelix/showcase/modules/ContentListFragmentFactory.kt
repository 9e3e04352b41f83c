package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import app.comments.ui.DialogConfig
import app.extensions.observeOnce
import app.forms.ImagePickerFragment
import app.list.decor.SnippetListFragment
import app.menu.MenuAction
import app.navigation.OoiNavigation
import app.viewmodel.UserViewModel
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment

/**
 * A screen with one snippet list under a titled toolbar. The views it offers ("navigation_view_items":
 * list, map) are switched from the toolbar: the map view hides the list and shows the map behind.
 */
class ContentListFragmentFactory : AppFragment() {

    /** A view a list screen offers; [value] is the id of its navigation item. */
    enum class ViewType(val value: String) { MAP("navigation_item_map"), LIST("item_list") }

    private var listContainer: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context).apply { setBackgroundResource(R.color.customer_colors__app_bar) }
        val list = FrameLayout(context).apply {
            id = R.id.content_list_fragment_container
            setBackgroundResource(android.R.color.white)
        }
        listContainer = list
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        setupToolbar(toolbar)
        if (viewTypes().size > 1) {
            toolbar.menu.add(0, MENU_VIEW, 0, R.string.content_list_show_map).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        toolbar.setOnMenuItemClickListener { item -> toggleView(item) || openEditor(item.itemId) }
        if (childFragmentManager.findFragmentById(R.id.content_list_fragment_container) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.content_list_fragment_container, SnippetListFragment.newBuilderFrom(requireArguments()).build())
                .commit()
        }
        setupRootView(root)
        return root
    }

    private fun viewTypes(): List<ViewType> =
        arguments?.getStringArrayList(ARG_VIEW_TYPES)?.mapNotNull { name -> ViewType.entries.firstOrNull { it.name == name } }
            ?: listOf(ViewType.LIST)

    private fun toggleView(item: MenuItem): Boolean {
        if (item.itemId != MENU_VIEW) return false
        val list = listContainer ?: return true
        val showMap = list.visibility == View.VISIBLE
        list.visibility = if (showMap) View.INVISIBLE else View.VISIBLE
        item.setTitle(if (showMap) R.string.content_list_show_list else R.string.content_list_show_map)
        return true
    }

    /**
     * The toolbar menu's "New …" items open the editor of a new object: a list (for a pro member,
     * else the create-list help page, as [MenuAction.CREATE_BASKET]), a place, a condition report, a facility,
     * a track (the recorder), an image (the image picker) or a route or plan (the route planner).
     */
    private fun openEditor(itemId: Int): Boolean {
        val editor: AppFragment = when (itemId) {
            R.id.create_basket -> {
                UserViewModel.fromFragment(this).observeOnce(this) { user ->
                    if (user?.membership?.isProUser == true) navigator.openFragment(BasketEditFragment.create(), null)
                    else OoiNavigation.openPage(this, DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.CREATE_LIST))
                }
                return true
            }
            R.id.create_poi -> EditPoiModuleFragment.newInstance(null)
            R.id.create_condition -> EditConditionModuleFragment.newInstance(null, null)
            R.id.create_facility -> EditFacilityModuleFragment.newInstance(null)
            R.id.create_track -> TrackRecorderFragment.newInstance(requireContext())
            R.id.create_route, R.id.create_plan -> MidaLorModuleFragment.newInstance()
            R.id.create_image -> {
                // The picker stores the picked or taken image among the user's images.
                showDialog(ImagePickerFragment.newInstance(), ImagePickerFragment::class.java.name)
                return true
            }
            else -> return false
        }
        navigator.openFragment(editor, null)
        return true
    }

    companion object FACTORY {
        private const val ARG_VIEW_TYPES = "navigation_view_items"
        private const val MENU_VIEW = 1

        /** A list screen titled [title] over the list [builder] describes. */
        @JvmStatic
        fun create(title: String?, builder: SnippetListFragment.Builder): ContentListFragmentFactory =
            create(title, false, builder = builder)

        /**
         * A list screen offering [views] (the list, when offered, shown first), with the bottom bar
         * when [showsBottomBar] and the toolbar menu [toolbarMenu] (0: none).
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            title: String?,
            showsBottomBar: Boolean,
            views: Array<ViewType> = arrayOf(ViewType.LIST),
            builder: SnippetListFragment.Builder,
            @MenuRes toolbarMenu: Int = 0,
        ): ContentListFragmentFactory =
            ContentListFragmentFactory().apply {
                arguments = createArguments(title, showsBottomBar, toolbarMenu, views, builder)
            }

        /**
         * The arguments of a list screen (for this screen or one that extends a list screen): the
         * title, the bottom bar, the toolbar menu (0: none), the offered views (null: the list) and
         * the list that [builder] describes (null: none).
         */
        @JvmStatic
        fun createArguments(
            title: String?,
            showsBottomBar: Boolean,
            @MenuRes toolbarMenu: Int,
            views: Array<ViewType>?,
            builder: SnippetListFragment.Builder?,
        ): Bundle = (builder?.toBundle() ?: Bundle()).apply {
            putString(ARG_TITLE, title)
            putBoolean(ARG_BOTTOM_BAR_ITEM, showsBottomBar)
            putInt(ARG_TOOLBAR_MENU_ID, toolbarMenu)
            putViewTypes(this, ARG_VIEW_TYPES, views.orEmpty().toSet().ifEmpty { setOf(ViewType.LIST) })
        }

        /** Writes the offered views under [key] of [args], list first. */
        @JvmStatic
        fun putViewTypes(args: Bundle, key: String, views: Set<ViewType>) {
            args.putStringArrayList(key, ArrayList(views.sortedByDescending { it == ViewType.LIST }.map { it.name }))
        }
    }
}
