package com.zendelix.showcase.modules

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import app.comments.ui.KnowledgePageSliderDialogFragment
import app.list.decor.SnippetListFragment
import app.nearby.AdsSnippetsDataSource
import app.nearby.OoiDataSource
import app.viewmodel.BusyState
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.map.MapConfig
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory.ViewType
import com.zendelix.showcase.map.MapSnippetFragment
import data.DataResult
import dimensions.DimensionUtils
import mymap.BoundingBoxFactory
import savedsearch.SavedSearch
import viewmodel.SnippetViewModel

/**
 * A screen of contents shown on the shared map and as a snippet list (the views its arguments
 * offer, "navigation_view_items", [ViewType]): the list of the arguments' source, which a search or filter
 * replaces, the selected content's snippet sheet over the map, and the results' bounds on the map.
 */
open class BaseOoiListFragment : MapListModuleFragment(), SnippetListFragment.ItemsUpdateListener,
    MapSnippetFragment.MapSnippetListener, FilterModuleFragment.FilterApplyListener,
    KnowledgePageSliderDialogFragment.Listener {

    /** The map/list navigation as the screens use it. */
    inner class Navigation {
        fun getCurrentView(): String = navigationSwitcher().currentItemId() ?: initialNavigationItemId()

        /** Whether the navigation shows the view [id]. */
        fun contains(id: String): Boolean = getCurrentView() == id

        /** Switches to the view [id] when the navigation offers it. */
        fun setActive(id: String, notify: Boolean) {
            if (getAvailableViewTypes().any { it.value == id }) navigationSwitcher().selectItem(id, notify)
        }
    }

    /** Shows the list for the list item and the map for the map item; the map/list button switches between them. */
    private inner class ListSwitcher(mapItem: NavigationItem, listItem: NavigationItem) :
        FabNavigationSwitcher(view?.findViewById(R.id.fab_map_list_switch), mapItem, listItem) {
        override fun onItemSelected(item: NavigationItem) {
            super.onItemSelected(item)
            view?.findViewById<View>(R.id.fragment_container_list)?.visibility =
                if (item.id == ViewType.LIST.value || !isMapNavigable()) View.VISIBLE else View.GONE
            updatable?.update()
        }
    }

    val handler = Handler(Looper.getMainLooper())
    private val navigation = Navigation()
    private var snippetFragment: MapSnippetFragment? = null
    private var selectedSnippet: OoiSnippet? = null
    private var searchExpanded = false
    private var shownList: SnippetListFragment? = null
    private var appliedSource: OoiDataSource? = null
    private var filterDisplay: String? = null

    /** Opens a membership feature; a point it gives back is shown on the map. */
    private val paywallLauncher = PaywallModuleFragment.Launcher(this) { result ->
        navigation.setActive(ViewType.MAP.value, true)
        getMapViewModel().selectLocation(ApiLocation(
            result.getDouble(PaywallModuleFragment.RESULT_LATITUDE), result.getDouble(PaywallModuleFragment.RESULT_LONGITUDE)))
    }

    fun getNavigation(): Navigation = navigation

    fun getMapViewModel(): BusyState = mapContentViewModel()

    fun getPaywallLauncher(): PaywallModuleFragment.Launcher = paywallLauncher

    fun getListFragment(): SnippetListFragment? =
        if (isAdded) childFragmentManager.findFragmentById(R.id.fragment_container_list) as? SnippetListFragment else null

    /** The map's top lies under the screen's top bar (its toolbar or search bar). */
    override fun getMapConfig(): MapConfig =
        super.getMapConfig().toBuilder().setTopPadding(DimensionUtils.getSearchBarHeight(requireContext())).build()

    /** The source the list shows (the last list set up, also before it is committed): the list's own, else the one of the arguments. */
    fun getSearchSource(): OoiDataSource? =
        (shownList?.takeUnless { it.isRemoving } ?: getListFragment())?.arguments?.let { SnippetListFragment.newBuilderFrom(it).dataSource }
            ?: arguments?.let { SnippetListFragment.newBuilderFrom(it).dataSource }

    /** The content whose snippet sheet is open over the map. */
    fun getSelectedSnippet(): OoiSnippet? = selectedSnippet

    /** The text of the shown search. */
    fun getSearchParams(): String? = (getSearchSource() as? AdsSnippetsDataSource)?.filterQuery?.query

    open fun getTagName(): String = javaClass.simpleName

    open fun isSearchScreen(): Boolean = false

    /**
     * A root page (a bottom bar item listing its own contents, such as My Map) replaces the screens;
     * the map tab's search, with no list of its own, and a page opened on top of another go back.
     */
    fun isRootPage(): Boolean = arguments?.let {
        it.getBoolean(AppFragment.ARG_BOTTOM_BAR_ITEM) && SnippetListFragment.newBuilderFrom(it).dataSource != null
    } == true

    /** Tablets show the screen's menu in its toolbar; phones in the search bar. */
    fun isToolbarLayout(): Boolean = isTablet()

    fun isMapOpen(): Boolean = selectedSnippet != null

    fun isListOnly(): Boolean = !isMapNavigable()

    private fun isMapNavigable() = ViewType.MAP in getAvailableViewTypes()

    fun isInForeground(): Boolean = isAdded && !isHidden

    /** The views the arguments offer: map and list unless they say otherwise. */
    open fun getAvailableViewTypes(): Array<ViewType> =
        arguments?.let { getViewItems(it, ARG_VIEW_ITEMS) }?.toTypedArray()?.takeIf { it.isNotEmpty() }
            ?: arrayOf(ViewType.MAP, ViewType.LIST)

    fun getViewItems(bundle: Bundle, key: String): List<ViewType>? =
        bundle.getStringArrayList(key)?.mapNotNull { name -> ViewType.entries.firstOrNull { it.name == name } }

    /** The number of contents a page of the list loads. */
    open fun getPageSize(): Int = DEFAULT_PAGE_SIZE

    /** Both views; which of them a source offers follows [getAvailableViewTypes]. */
    override fun createNavigationSwitcher(): NavigationSwitcher = ListSwitcher(
        NavigationItem(R.string.map, R.drawable.ic_map, ViewType.MAP.value),
        NavigationItem(R.string.list, R.drawable.ic_listing_abc, ViewType.LIST.value),
    )

    override fun initialNavigationItemId(): String {
        val types = getAvailableViewTypes()
        return types[(arguments?.getInt(ARG_TAB_INDEX, 0) ?: 0).coerceIn(0, types.size - 1)].value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A list taken off the back stack (End search) leaves no source: its results leave the map, the buttons follow.
        childFragmentManager.addOnBackStackChangedListener {
            if (shownList?.isAdded == false) {
                shownList = null
                getMapViewModel().setItems(emptyList())
            }
            if (view != null) updateStartSearchButton(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_base_ooi_list, container, false)
        setupToolbar(root.findViewById<View>(R.id.app_bar_start).findViewById<Toolbar>(R.id.toolbar))
        if (childFragmentManager.findFragmentById(R.id.fragment_container_list) == null && arguments?.let {
                SnippetListFragment.newBuilderFrom(it).dataSource
            } != null) {
            val list = SnippetListFragment.newBuilderFrom(requireArguments()).build()
            setupListFragment(list)
            childFragmentManager.beginTransaction().add(R.id.fragment_container_list, list, TAG_LIST).commit()
        }
        snippetFragment = childFragmentManager.findFragmentByTag(TAG_SNIPPET) as? MapSnippetFragment
        if (snippetFragment == null) {
            val sheet = MapSnippetFragment.newInstance(SnippetListFragment.newBuilder().setMode(1))
            snippetFragment = sheet
            childFragmentManager.beginTransaction()
                .add(R.id.map_snippets_fragment_container, sheet, TAG_SNIPPET)
                .hide(sheet)
                .commit()
        }
        setListContainer(root.findViewById(R.id.fragment_container_list))
        // The list and the snippet sheet end above the bottom bar (the screen's toolbar and Filter button).
        root.findViewById<View>(R.id.app_bar_end).addOnLayoutChangeListener { bar, _, _, _, _, _, _, _, _ ->
            for (id in intArrayOf(R.id.fragment_container_list, R.id.map_snippets_fragment_container)) root.findViewById<View>(id).updatePadding(bottom = bar.height)
        }
        // The bottom bar's toolbar holds the screen's menu only in the toolbar layout; on phones the menu is in the search bar.
        root.findViewById<View>(R.id.app_bar_end).findViewById<View>(R.id.toolbar).visibility = if (isToolbarLayout()) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.list_filter_button).setOnClickListener { openFilter() }
        // What a screen adds at the top over the map (the map search's Search here chip) keeps below the top bar.
        (root as ViewGroup).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                val params = child.layoutParams as? CoordinatorLayout.LayoutParams ?: return
                if (params.gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP) params.dodgeInsetEdges = Gravity.TOP
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        setupRootView(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A selected point or box (a search's location, an entered coordinate) is where the shared map's camera goes, as in the map module.
        getMapViewModel().cameraTarget.observe(lifecycleOwner()) { target ->
            target?.point?.let { point -> withMapInteraction { it.moveCameraTo(point, true, 13.0) } }
                ?: target?.bounds?.let { bounds -> withMapInteraction { it.showBounds(bounds) } }
            // what was selected there (a suggestion, the travel guide's region) opens in the snippet sheet
            getMapViewModel().customSnippet?.takeIf { it != selectedSnippet }?.let { snippet ->
                snippetFragment?.run { setData(listOf(snippet)); selectSnippet(snippet, true) }
            }
        }
        updateFilterButton()
        // A filter applied while its screen covered this one is shown now.
        appliedSource?.let { source ->
            appliedSource = null
            handler.post { showSource(source, filterDisplay) }
        }
    }

    override fun onDestroyView() {
        snippetFragment = null
        shownList = null
        super.onDestroyView()
    }

    /** Gives the list the screen's page size. */
    open fun setupListFragment(listFragment: SnippetListFragment) {
        shownList = listFragment
        if (listFragment.isStateSaved) return
        listFragment.arguments = (listFragment.arguments ?: Bundle()).apply { putInt(SnippetViewModel.KEY_PAGE_SIZE, getPageSize()) }
    }

    /** Shows [source] in a new list (with the screen's page size), in the view [display]. */
    private fun showSource(source: OoiDataSource, display: String?) {
        if (!isAdded || childFragmentManager.isStateSaved) return
        val list = SnippetListFragment.newBuilder().setDataSource(source).build()
        setupListFragment(list)
        childFragmentManager.beginTransaction().replace(R.id.fragment_container_list, list, TAG_LIST).commit()
        display?.let { navigation.setActive(it, true) }
        updateStartSearchButton(true)
    }

    // The list's results on the map

    override fun onItemsUpdated(fragment: SnippetListFragment, requestInfoData: DataResult<OoiSnippet>) {
        val items = requestInfoData.items.orEmpty()
        getMapViewModel().setItems(items)
        // A selected snippet or point keeps the camera (as the map search's viewport search waits for it to close).
        getSearchBoundingBox(requestInfoData)?.takeUnless { getMapViewModel().isSnippetOpen() }?.let { box -> withMapInteraction { it.zoomTo(box, true) } }
        updatable?.update()
    }

    /** The bounds the map shows for the results; none without results. */
    open fun getSearchBoundingBox(requestInfoData: DataResult<OoiSnippet>): BoundingBox? =
        requestInfoData.items?.takeIf { it.isNotEmpty() }?.let { BoundingBoxFactory.fromSnippets(it) }

    /** Shows the list when the navigation offers no map. */
    open fun ensureListVisible() {
        if (!isMapNavigable()) navigation.setActive(ViewType.LIST.value, false)
    }

    override fun applyDataSource(fragment: FilterModuleFragment, dataSource: OoiDataSource) = onFilterApplied(fragment, dataSource)

    /** Opens the filter screen over the shown source; it hands its result back to this screen. */
    private fun openFilter() {
        val filter = FilterModuleFragment.newInstance(getSearchSource(), true)
        filter.setTargetFragment(this, 0)
        filterDisplay = navigation.getCurrentView()
        navigator.openFragment(filter, null)
    }

    /** The filter button shows for the sources the filter screen takes; the map/list button while the source offers the map. */
    private fun updateFilterButton() {
        view?.findViewById<View>(R.id.fab_map_list_switch)?.visibility = if (isMapNavigable()) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.list_filter_button)?.visibility = when (getSearchSource()?.kind) {
            OoiDataSource.DataSourceKind.FILTER, OoiDataSource.DataSourceKind.REPOSITORY_QUERY -> View.VISIBLE
            else -> View.GONE
        }
    }

    /** A filter was applied: the filter screen closes and the list shows its results. */
    open fun onFilterApplied(filterFragment: FilterModuleFragment, dataSource: OoiDataSource) {
        if (isAdded) showSource(dataSource, null) else appliedSource = dataSource
        navigator.navigateBack()
    }

    /** A saved search was opened again: its source in its view. */
    open fun onSearchRestored(query: SavedSearch) {
        query.dataSource?.let { showSource(it, query.display) }
    }

    open fun onQueryChanged(query: String?) {}

    open fun updateStartSearchButton(force: Boolean) {
        updateFilterButton()
        if (force) updatable?.update()
    }

    override fun onDismissed(dialog: KnowledgePageSliderDialogFragment) {}

    /** A help page's action asks for the list. */
    override fun onOpenList(dialog: KnowledgePageSliderDialogFragment) {
        dialog.dismiss()
        navigation.setActive(ViewType.LIST.value, true)
    }

    // The search bar

    open fun isSearchCollapsed(): Boolean = !searchExpanded

    open fun isSearchBarVisible(): Boolean = isSearchScreen() && !isMapFullscreen()

    /** The search bar's suggestions opened ([expanded]) or closed. */
    fun toggleSearch(expanded: Boolean) {
        searchExpanded = expanded
        updatable?.update()
    }

    /** Follows the search bar's state after its suggestions opened or closed. */
    open fun handleBack() {
        toggleSearch(childFragmentManager.findFragmentByTag(TAG_SUGGEST)?.isVisible == true)
    }

    fun openMenu() = navigator.openDrawer()

    open fun onMenuUpdated(menu: Menu?) {
        updatable?.update()
    }

    /** A menu item of the screen's toolbar; false when the screen has no use for it. */
    open fun handleMenuItem(item: MenuItem): Boolean = false

    /** The room a toolbar needs for [menu]'s shown items (one 48 dp action each). */
    fun getToolbarHeight(menu: Menu?): Int {
        val shown = menu?.let { m -> (0 until m.size()).count { m.getItem(it).isVisible } } ?: 0
        return (shown * 48 * resources.displayMetrics.density).toInt()
    }

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        view?.setPadding(left, top, right, bottom)
    }

    open fun updateAccessibility(isAccessibility: Boolean) {
        view?.findViewById<View>(R.id.fragment_container_list)?.importantForAccessibility =
            if (isAccessibility) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    open fun onMapModeChanged(isNightMode: Boolean) {}

    // The snippet sheet over the map

    override fun onSnippetSelectedEvent(fragment: MapFragment, snippet: OoiSnippet) {
        super.onSnippetSelectedEvent(fragment, snippet)
        snippetFragment?.let {
            it.setData(listOf(snippet))
            it.selectSnippet(snippet, true)
        }
    }

    /** Closes the snippet sheet. */
    fun collapseSheet() {
        snippetFragment?.takeIf { selectedSnippet != null }?.dismissSnippet(false)
    }

    override fun onSnippetShown(fragment: MapSnippetFragment, ooiSnippet: OoiSnippet) {
        if (!isAdded) return
        childFragmentManager.beginTransaction().show(fragment).addToBackStack(TAG_SNIPPET).commit()
        onSnippetSelected(fragment, ooiSnippet)
    }

    override fun onSnippetChanged(mapSnippetFragment: MapSnippetFragment, ooiSnippet: OoiSnippet) {
        onSnippetDetailsLoaded(mapSnippetFragment, ooiSnippet, true)
    }

    override fun onSnippetDismissed(mapSnippetFragment: MapSnippetFragment, ooiSnippet: OoiSnippet, discardCamera: Boolean) {
        if (isAdded) childFragmentManager.popBackStack(TAG_SNIPPET, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        getMapViewModel().clearCustomSnippet()
        onSnippetDeselected(mapSnippetFragment, ooiSnippet)
    }

    open fun onSnippetSelected(fragment: MapSnippetFragment, snippet: OoiSnippet) {
        selectedSnippet = snippet
        updatable?.update()
    }

    open fun onSnippetDetailsLoaded(fragment: MapSnippetFragment, snippet: OoiSnippet, hasDetails: Boolean) {
        selectedSnippet = snippet
        updatable?.update()
    }

    open fun onSnippetDeselected(fragment: MapSnippetFragment, snippet: OoiSnippet) {
        selectedSnippet = null
        updatable?.update()
    }

    companion object {
        private const val ARG_TAB_INDEX = "ooi_list_tab_index"
        private const val ARG_VIEW_ITEMS = "navigation_view_items"
        private const val TAG_LIST = "ooi_list_fragment"
        private const val TAG_SNIPPET = "map_snippet_fragment"
        private const val TAG_SUGGEST = "suggest_fragment"
        private const val DEFAULT_PAGE_SIZE = 20

        /**
         * The arguments of a list screen titled [title]: a root page when [replaceRoot], showing
         * the [tabIndex]th of the views [viewTypes] (map and list when null), listing what
         * [builder] describes.
         */
        @JvmStatic
        fun createArguments(
            title: String?,
            replaceRoot: Boolean,
            tabIndex: Int,
            viewTypes: Array<ViewType>?,
            builder: SnippetListFragment.Builder?,
        ): Bundle = (builder?.toBundle() ?: Bundle()).apply {
            putString(AppFragment.ARG_TITLE, title)
            putBoolean(AppFragment.ARG_BOTTOM_BAR_ITEM, replaceRoot)
            putInt(ARG_TAB_INDEX, tabIndex)
            viewTypes?.let { types -> putStringArrayList(ARG_VIEW_ITEMS, ArrayList(types.map { it.name })) }
        }

        /** A list-only screen titled [title] of what [builder] describes, a root page when [replaceRoot]. */
        @JvmStatic
        fun createWithFlag(title: String?, replaceRoot: Boolean, builder: SnippetListFragment.Builder): BaseOoiListFragment =
            BaseOoiListFragment().apply {
                arguments = createArguments(title, replaceRoot, 0, arrayOf(ViewType.LIST), builder)
            }
    }
}
