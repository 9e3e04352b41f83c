package com.zendelix.showcase.modules

import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.BusyState
import app.viewmodel.CameraPositionViewModel
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.map.BottomSheetLayout
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapConfig
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapLayout
import com.zendelix.showcase.map.MapTypeOption
import dialogs.AlertDialogBuilder
import app.offline.OfflineMapsIndex
import utils.AppSettings

/**
 * A screen over the shared map with a list that it switches to (phones) or shows beside the map
 * (tablets): the navigation between the two, the map's layout for the screen, the selected
 * snippet's popup, and the map's taps, long presses and drags handed on as the screen's hooks.
 */
abstract class MapListModuleFragment : AppFragment(), MapFragment.MapEventListener,
    AlertDialogBuilder.DialogListener, Toolbar.OnMenuItemClickListener {

    /** An entry of the map/list navigation. */
    class NavigationItem(@StringRes val title: Int, @DrawableRes val icon: Int, val id: String)

    /** Switches between the navigation's items and tells the listener (item, previous item, by the user). */
    abstract class NavigationSwitcher(val items: List<NavigationItem>) {
        private var current: String? = null
        internal var listener: ((String?, String?, Boolean) -> Unit)? = null

        fun currentItemId(): String? = current

        fun selectItem(id: String, notify: Boolean) {
            val previous = current
            current = id
            onItemSelected(items.first { it.id == id })
            if (notify && previous != id) listener?.invoke(id, previous, false)
        }

        /** Called by the switcher's own control. */
        protected fun selectByUser(id: String) {
            val previous = current
            current = id
            onItemSelected(items.first { it.id == id })
            listener?.invoke(id, previous, true)
        }

        protected abstract fun onItemSelected(item: NavigationItem)
    }

    /** A floating button that shows the other item and switches to it. */
    open class FabNavigationSwitcher(
        private val fab: FloatingActionButton?,
        private val mapItem: NavigationItem,
        private val listItem: NavigationItem,
    ) : NavigationSwitcher(listOf(mapItem, listItem)) {

        init {
            fab?.setOnClickListener { selectByUser(if (currentItemId() == mapItem.id) listItem.id else mapItem.id) }
        }

        override fun onItemSelected(item: NavigationItem) {
            val other = if (item === mapItem) listItem else mapItem
            fab?.setImageResource(other.icon)
            fab?.contentDescription = fab?.context?.getString(other.title)
        }
    }

    /** The toolbar of the screen's host: its drawer and its layout pass. */
    inner class ToolbarController {
        fun openDrawer() = navigator.openDrawer()
        fun update() {
            updatable?.update()
        }
    }

    /** The shared map as the screen sees it. */
    inner class MapController {
        fun isExpanded() = isMapFullscreen()
        fun runWhenLoaded(block: (MapBoxFragment.MapInteraction) -> Unit) = mapScope(block)
    }

    private var switcher: NavigationSwitcher? = null
    private var listContainer: View? = null
    private var lastNavigationItemId: String? = null

    val safeViewLifecycleOwner: LifecycleOwner get() = lifecycleOwner()

    protected abstract fun createNavigationSwitcher(): NavigationSwitcher

    open fun initialNavigationItemId(): String = "navigation_item_map"

    fun navigationSwitcher(): NavigationSwitcher = switcher ?: createNavigationSwitcher().also {
        switcher = it
        it.selectItem(initialNavigationItemId(), false)
    }

    /** The listener hears the item shown now (the screen lays itself out for it) and each later switch. */
    fun setNavigationItemListener(listener: (String?, String?, Boolean) -> Unit) {
        navigationSwitcher().listener = listener
        listener(navigationSwitcher().currentItemId(), null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The navigation shows the item it had before a recreation.
        savedInstanceState?.getString(STATE_NAVIGATION_ITEM)?.let { navigationSwitcher().selectItem(it, true) }
            ?: navigationSwitcher()
        // What the screen puts on the map (a list's results, a plan, a picked point) is drawn on the shared map.
        mapContentViewModel().selectionData.observe(lifecycleOwner()) { data ->
            withMapInteraction { map ->
                val mapData = map.editMapData().resetSnippets().resetSegments()
                data.snippets.forEach { (snippet, style) -> mapData.addSnippet(snippet, style) }
                data.segments.forEach { (segment, style) -> mapData.addSegment(segment, style) }
                data.oois.forEach { (ooi, style) -> mapData.addOoi(ooi, style) }
                map.applyMapData(mapData)
            }
        }
        // The camera goes back to where this screen (by its cache key) left it.
        val saved = cameraPositions().getCameraPosition(cacheKey())
        if (saved == null) {
            onCameraPositionRestoreCompleted(false, savedInstanceState)
        } else {
            mapScope { interaction ->
                interaction.moveCamera(saved)
                onCameraPositionRestoreCompleted(true, savedInstanceState)
            }
        }
    }

    private fun cameraPositions() = ViewModelProvider(requireActivity())[CameraPositionViewModel::class.java]

    override fun onStart() {
        super.onStart()
        // The screen hears the shared map's events while it is started, as the map module does.
        (activity as? MainActivity)?.addMapListener(this)
    }

    override fun onStop() {
        super.onStop()
        (activity as? MainActivity)?.removeMapListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (switcher?.currentItemId() ?: lastNavigationItemId)?.let { outState.putString(STATE_NAVIGATION_ITEM, it) }
    }

    override fun onDestroyView() {
        val positions = cameraPositions()
        val key = cacheKey()
        mapScope { positions.setCameraPosition(key, it.cameraPosition) }
        lastNavigationItemId = switcher?.currentItemId()
        switcher = null
        listContainer = null
        super.onDestroyView()
    }

    fun isTablet() = AppSettings.isTablet(requireContext())

    /** The screen is the first of its host: not shown inside another screen nor over one. */
    open fun isTopLevel(): Boolean = parentFragment == null && parentFragmentManager.backStackEntryCount == 0

    fun toolbarController(): ToolbarController? = if (isAdded) ToolbarController() else null

    fun mapController(): MapController? = if (isAdded) MapController() else null

    /** Runs [block] with the map once it is ready. */
    fun mapScope(block: (MapBoxFragment.MapInteraction) -> Unit) = withMapInteraction { block(it) }

    fun mapContentViewModel(): BusyState = ViewModelProvider(this)[BusyState::class.java]

    fun oax() = OAX(requireContext())

    /** The list beside (tablets) or instead of (phones) the map. */
    fun setListContainer(view: View?) {
        listContainer = view
        updateBottomSheet()
    }

    /** Whether the list covers the map (phones showing the list). */
    fun isContentHidden(): Boolean = !isTablet() && switcher?.currentItemId() != initialNavigationItemId()

    fun isFabHidden(): Boolean = isTablet()

    /** The map's layout for this screen; the list beside the map on tablets shifts its centre. */
    open fun computeMapLayout(): MapLayout = MapLayout.Builder()
        .setHorizontalOffset(if (isTablet()) listContainer?.width ?: 0 else 0)
        .build()

    /** The list's sheet over the map, when the list container is one. */
    private val sheet: BottomSheetBehavior<View>?
        get() = ((listContainer?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomSheetBehavior<View>)

    /** Whether the list's sheet is down (or there is none). */
    val isCollapsible: Boolean
        get() = sheet?.state?.let { it == BottomSheetBehavior.STATE_COLLAPSED || it == BottomSheetBehavior.STATE_HIDDEN } ?: true

    /** Whether the list's sheet is all the way up. */
    val isExpanded: Boolean
        get() = sheet?.state == BottomSheetBehavior.STATE_EXPANDED

    /** The shared map's config, asked for at each of the host's layout passes: the screen's map layout gives its bottom padding (and places the screen's tools and buttons over the map). */
    override fun getMapConfig(): MapConfig = super.getMapConfig().toBuilder().setBottomPadding(computeMapLayout().bottomPadding).build()

    /** A compact screen has no room for bars beside the sheet (tablets show the list beside the map). */
    open fun usesCompactLayout(): Boolean = isTablet()

    /** Whether the screen has a search bar. */
    open fun isSearchEnabled(): Boolean = false

    /** How the list's sheet sits: a 64 dp peek, half the content's height half expanded. */
    open fun buildBottomSheetLayout(): BottomSheetLayout = BottomSheetLayout.Builder()
        .setPeekHeight((64 * resources.displayMetrics.density).toInt())
        .setHalfHeight((view?.height ?: 0) / 2)
        .build()

    /** Lays the list's sheet out as [buildBottomSheetLayout] says. */
    fun updateBottomSheet() {
        val sheet = sheet ?: return
        val layout = buildBottomSheetLayout()
        sheet.peekHeight = layout.peekHeight
        sheet.isHideable = layout.hideable
        sheet.isDraggable = layout.draggable
        if (layout.halfExpandedRatio in 0.01F..0.99F) sheet.halfExpandedRatio = layout.halfExpandedRatio
        sheet.isFitToContents = layout.halfExpandedRatio <= 0F
    }

    /** Hides a child shown with the back stack entry [tag]. */
    fun hideFragment(fragment: Fragment?, tag: String) {
        if (fragment != null && isAdded) childFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /** Closes the last child screen; false when there is none. */
    open fun onBackPressed(): Boolean {
        if (!isAdded || childFragmentManager.backStackEntryCount == 0) return false
        childFragmentManager.popBackStack()
        return true
    }

    override fun handleBackPress(): Boolean = onBackPressed()

    /** A child screen closed itself. */
    open fun onChildFragmentClosed(fragment: BaseFragment) {}

    override fun onDialogResult(dialog: AlertDialogBuilder, which: Int) {
        dialog.dismiss()
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean = false

    open fun hasSharedViewModel() = false

    open fun hasCustomToolbar() = false

    /** Shows everything the screen put on the map. */
    open fun zoomToContent() {}

    /** The key under which the camera of this screen is kept. */
    open fun cacheKey(): String = javaClass.name

    open fun onCameraPositionRestoreCompleted(restored: Boolean, savedInstanceState: Bundle?) {}

    open fun onMapTypeChanged(satellite: Boolean) {}

    // The selected snippet's popup

    fun showSnippet(fragment: MapFragment, snippet: OoiSnippet, longClick: Boolean) {
        mapContentViewModel().selectSnippet(snippet, false)
        onSnippetShown(fragment, snippet, longClick)
    }

    fun dismissSnippetPopup() {
        val snippet = mapContentViewModel().customSnippet ?: return
        mapContentViewModel().clearCustomSnippet()
        mapFragment()?.let { onSnippetHidden(it, snippet) }
    }

    /** The shared map's fragment: the parent, or the host's. */
    private fun mapFragment(): MapFragment? =
        parentFragment as? MapFragment ?: activity?.supportFragmentManager?.fragments?.filterIsInstance<MapFragment>()?.firstOrNull()

    /** Lets the shared map check whether its view can be shown in Skyline. */
    fun startSkylineCheck() {
        mapFragment()?.startSkylineCheck()
    }

    open fun onSnippetShown(fragment: MapFragment, snippet: OoiSnippet, longClick: Boolean) {}

    open fun onSnippetHidden(fragment: MapFragment, snippet: OoiSnippet) {}

    // The map's events as the screen's hooks

    /** The view of the snippet's popup; null for none. */
    open fun buildSnippetActions(fragment: MapFragment, snippet: OoiSnippet): View? = null

    open fun onMapClick(fragment: MapFragment, point: LatLng): Boolean = false

    open fun onSegmentClick(fragment: MapFragment, segment: Segment, point: LatLng) {}

    open fun onSegmentLongClick(fragment: MapFragment, segment: Segment, point: LatLng) {}

    /** A long press on a snippet starts dragging it when this answers true. */
    open fun onSnippetDragStart(fragment: MapFragment, snippet: OoiSnippet, from: LatLng): Boolean = false

    open fun onSnippetDragEnd(fragment: MapFragment, snippet: OoiSnippet, from: LatLng, to: LatLng) {}

    override fun onMapTapped(fragment: MapFragment, location: LatLng): Boolean = onMapClick(fragment, location)

    override fun onSnippetView(fragment: MapFragment, snippet: OoiSnippet): View? = buildSnippetActions(fragment, snippet)

    override fun onSegmentSelected(fragment: MapFragment, segment: Segment, touchLocation: LatLng?) {
        if (touchLocation != null) onSegmentClick(fragment, segment, touchLocation)
    }

    override fun onSegmentTap(fragment: MapFragment, segment: Segment, touchLocation: LatLng?) {
        if (touchLocation != null) onSegmentLongClick(fragment, segment, touchLocation)
    }

    override fun onSnippetLongTouch(fragment: MapFragment, snippet: OoiSnippet, touchLocation: LatLng?): Boolean =
        touchLocation != null && onSnippetDragStart(fragment, snippet, touchLocation)

    override fun onSnippetNavigate(fragment: MapFragment, snippet: OoiSnippet, from: LatLng?, to: LatLng?) {
        if (from != null && to != null) onSnippetDragEnd(fragment, snippet, from, to)
    }

    override fun onSnippetClick(fragment: MapFragment, snippet: OoiSnippet) {}
    override fun onLocation(fragment: MapFragment, location: Location) {}
    override fun onSnippetSelectedEvent(fragment: MapFragment, snippet: OoiSnippet) = showSnippet(fragment, snippet, false)
    override fun onSnippetDetail(fragment: MapFragment, snippet: OoiSnippet) {}
    override fun onMarkerClick(fragment: MapFragment, customerKey: String, marker: Marker?) {}
    override fun onMarkerTap(fragment: MapFragment, customerKey: String, marker: Marker?) {}
    override fun onMarkerInfo(fragment: MapFragment, customerKey: String, marker: Marker?) {}
    override fun onMarkerView(fragment: MapFragment, customerKey: String, marker: Marker?): View? = null
    override fun onSnippetMapClick(fragment: MapFragment, snippet: OoiSnippet) {}
    override fun onSnippetRoute(fragment: MapFragment, snippet: OoiSnippet, from: LatLng?, to: LatLng?) {}
    override fun onMapFeaturesTap(fragment: MapFragment, coordinates: LatLng, features: List<OoiSnippet>) {}
    override fun onMapFeaturesSelected(fragment: MapFragment, coordinates: LatLng, features: List<OoiSnippet>) {}
    override fun onBaseMapSelected(fragment: MapFragment, configFile: OfflineMapsIndex) {}
    override fun onMapTypeSelected(fragment: MapFragment, option: MapTypeOption) {}
    override fun onMapEvent(fragment: MapFragment, event: MapFragment.MapEvent) {}

    companion object {
        private const val STATE_NAVIGATION_ITEM = "map_list_navigation_item"
    }
}
