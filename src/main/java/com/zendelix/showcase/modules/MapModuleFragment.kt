/*
 * Hosts a module page that shares the activity's map. While the fragment is started it receives
 * map events from MainActivity and turns them into snippet selection, route planning and banner
 * visibility changes. A tap or an intent first offers a snippet to the child MapSnippetFragment;
 * if that is not taken, BusyState.selectSnippet is called instead, and the selection LiveData
 * comes back through applySnippetState into the map data. The snippetShown flag, kept across state
 * saving, decides the map config's bottom padding, the overlays, the bottom bar and the speed dial
 * offset, and updatable?.update() applies them again after each change. Subclasses supply tabs,
 * camera persistence, selection style and map loading through open hooks.
 */
package com.zendelix.showcase.modules

import dialogs.AlertDialogBuilder
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.tabs.TabLayout
import com.zendelix.sdk.OAX
import com.zendelix.showcase.content.verbose.views.OoiPrimaryImageView
import com.zendelix.showcase.map.SpeedDialConfig
import utils.AppSettings
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.LocationSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.project.map.BaseMapStyle
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.parcelable.ooi.OoiSnippetWrapper
import com.zendelix.showcase.buddybeacon.BuddyBeaconHelper
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.RecommendedFilterBarView
import com.zendelix.showcase.map.MapBottomSheetFragment
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapSnippetFragment
import com.zendelix.showcase.map.MapSpotHeightsBannerView
import com.zendelix.showcase.map.MapStatusBannerView
import com.zendelix.showcase.map.MapTypeOption
import com.zendelix.showcase.map.MapConfig
import com.zendelix.showcase.settings.LaunchCounter
import dialogs.ActionDialogs
import app.extensions.isFragmentUsable
import app.extensions.observeBatched
import app.extensions.toApiLocation
import extensions.isOtherSnippetType
import gallery.SnippetViewerFragment
import gettingthere.GettingThereDialogs
import app.comments.ui.KnowledgePageSliderDialogFragment
import mapdata.SnippetResult
import app.navigation.OoiNavigation
import app.offline.OfflineMapsIndex
import profile.OoiElevationProfileFragment
import app.list.decor.SnippetListFragment
import tracking.BuddyBeaconStatus
import userpicker.UserPickerFragment
import utils.FragmentLifecycleCallback
import utils.UiUtils
import utils.VibrationUtils
import app.viewmodel.BusyState
import app.viewmodel.CameraPositionViewModel
import app.viewmodel.UserViewModel
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements the listener interfaces for the map, the snippet sheet, list long clicks, dialog
 * results, the status banner and the knowledge pages; it is open so a page can override the hooks
 * below.
 */
open class MapModuleFragment : AppFragment(), MapSnippetFragment.MapSnippetListener,
        MapFragment.MapEventListener, SnippetListFragment.ItemLongClickListener,
        AlertDialogBuilder.DialogListener, MapStatusBannerView.Listener,
        KnowledgePageSliderDialogFragment.Listener {

    /**
     * True only while onSnippetView has hidden a visible status banner to show spot heights;
     * hideSpotHeights uses it to show the banner again and resets it, so a banner hidden for other
     * reasons is not brought back.
     */
    private var statusBannerHidden: Boolean = false

    /**
     * Scoped to the activity, so a stored camera position outlives this fragment; it is keyed by
     * getScreenName in saveCameraPosition and onViewCreated.
     */
    val routePlannerViewModel: CameraPositionViewModel by activityViewModels()

    /**
     * Scoped to this fragment; it provides selectionData, snippetResults and cameraTarget,
     * observed in onActivityCreated, and holds the custom snippet.
     */
    val mapViewModel: BusyState by viewModels()

    /**
     * Found by tag or created in onViewCreated; it stays null when the layout has no snippet
     * container, and then snippet results are not observed.
     */
    private var snippetFragment: MapSnippetFragment? = null

    /**
     * Read from the child on every access, so it is null when there is no sheet fragment.
     */
    val currentSnippet: OoiSnippet?
        get() = snippetFragment?.getSelectedSnippet()

    /**
     * Set to true in onSnippetShown and to false in onSnippetDismissed, and restored in onCreate
     * from the saved bundle.
     */
    var snippetShown = false
        private set

    /**
     * The view the snippet fragment is placed into; its id is the target of the replace
     * transaction.
     */
    var snippetContainer: View? = null
        private set

    var elevationProfileView: OoiElevationProfileView? = null
        private set

    var spotHeightsBanner: MapSpotHeightsBannerView? = null
        private set

    var filterBarView: RecommendedFilterBarView? = null
        private set

    /**
     * Set to null in onActivityCreated after the view is removed from its parent when both buddy
     * beacon and audio guide are off in resources.
     */
    var statusBanner: MapStatusBannerView? = null
        private set

    /** One tab of the page: its title, its icon (0 for none) and the tag that names it. */
    class TabItem(@StringRes val title: Int, @DrawableRes val icon: Int, val tag: String)

    /** Told of a tab change: (new tag, previous tag, by the user). */
    fun interface OnTabSelectedListener {
        /**
         * userAction is true for taps routed through TabLayoutController and for code that calls
         * select with true.
         */
        fun onTabSelected(newTag: String, oldTag: String?, userAction: Boolean)
    }

    /** Keeps which of the page's tabs is selected and tells the listener of a change. */
    open class TabController(val items: List<TabItem>) {
        /**
         * Null until the first select that succeeds; nothing in this class clears it again.
         */
        private var selected: String? = null
        /**
         * Read only through isDisabled; select itself does not consult it.
         */
        private var enabled = true
        /**
         * Internal so the outer fragment can attach it in getTabController and
         * setOnTabSelectedListener.
         */
        internal var listener: OnTabSelectedListener? = null

        fun selectedTag(): String? = selected

        fun isSelected(tag: String): Boolean = selected == tag

        /** Selects the tab of [tag]; the listener hears of it only when the selection changes. */
        fun select(tag: String, userAction: Boolean) {
            val previous = selected
            // Selecting the current tag again, or a tag not among items, does nothing and the
            // listener hears nothing; with tags a and b, select("c") leaves a selected.
            if (previous == tag || items.none { it.tag == tag }) return
            selected = tag
            // The control is updated before the listener runs, so a listener that reads the
            // TabLayout sees the new tab.
            showSelected(tag)
            listener?.onTabSelected(tag, previous, userAction)
        }

        open fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        fun isDisabled(): Boolean = !enabled

        /** Hides the tabs; the selected one stays. */
        open fun hide() {}

        /** Shows [tag] as selected in the control that shows the tabs. */
        protected open fun showSelected(tag: String) {}
    }

    /** The tabs shown in a [TabLayout]; a tap on a tab selects it as the user's choice. */
    class TabLayoutController(private val tabLayout: TabLayout?, items: List<TabItem>) : TabController(items) {
        /**
         * Guards against feedback: while showSelected selects a tab from code, the TabLayout
         * callback would otherwise call select again with userAction true.
         */
        private var updating = false

        init {
            // Each new controller rebuilds the layout's tabs from items.
            tabLayout?.removeAllTabs()
            items.forEach { item ->
                val tab = tabLayout?.newTab()?.setText(item.title)?.setTag(item.tag) ?: return@forEach
                if (item.icon != 0) tab.setIcon(item.icon)
                // Added unselected; the first selection arrives later through select and
                // showSelected.
                tabLayout.addTab(tab, false)
            }
            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // A tab whose tag is not a String is ignored.
                    if (!updating) (tab.tag as? String)?.let { select(it, true) }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }

        /**
         * Also enables or disables each child of the layout's first child, which this code treats
         * as the strip that holds one view per tab.
         */
        override fun setEnabled(enabled: Boolean) {
            super.setEnabled(enabled)
            // A disabled tab takes no taps, so the selection cannot change while disabled.
            (tabLayout?.getChildAt(0) as? ViewGroup)?.let { strip ->
                for (i in 0 until strip.childCount) strip.getChildAt(i).isEnabled = enabled
            }
        }

        override fun hide() {
            // The tabs and the selection are kept; only the layout leaves the screen.
            tabLayout?.visibility = View.GONE
        }

        override fun showSelected(tag: String) {
            val layout = tabLayout ?: return
            // Looks the tab up by tag; when none matches, nothing is selected in the layout,
            // although the controller's selection has already changed.
            val tab = (0 until layout.tabCount).mapNotNull { layout.getTabAt(it) }.firstOrNull { it.tag == tag }
            // Skips a tab that is already selected, so selectTab is not called twice.
            if (tab != null && !tab.isSelected) {
                // updating is true only around selectTab, so the listener in init ignores this
                // change made from code.
                updating = true
                layout.selectTab(tab)
                updating = false
            }
        }
    }

    /** Brings the speed dial in line with the page's current state. */
    fun interface SpeedDialUpdater {
        fun update()
    }

    /** What the page adds to the shared map: its content, snippets and items, drawn through the map's data. */
    inner class PageMapContent {
        /**
         * Clears the map's snippets, then adds each non-null entry as an OOI with no style; a null
         * list only clears.
         */
        fun setDetailed(detailed: List<OoiSnippet?>?) = withMapInteraction { interaction ->
            val data = interaction.editMapData().resetSnippets()
            detailed?.filterNotNull()?.forEach { data.addOoi(it, null) }
            interaction.applyMapData(data)
        }

        /**
         * Adds to the map's current snippets without a reset; null entries and a null list are
         * skipped.
         */
        fun addSnippets(snippets: List<OoiSnippet?>?) = withMapInteraction { interaction ->
            val data = interaction.editMapData()
            snippets?.filterNotNull()?.forEach { data.addSnippet(it, null) }
            interaction.applyMapData(data)
        }

        /** Adds each snippet with its map item (the style it is drawn with). */
        fun addItems(items: Map<*, *>) = withMapInteraction { interaction ->
            val data = interaction.editMapData()
            // Keys that are not OoiSnippet are skipped; each value is passed on untyped as the
            // style.
            items.forEach { (snippet, item) -> if (snippet is OoiSnippet) data.addSnippet(snippet, item) }
            interaction.applyMapData(data)
        }
    }

    /**
     * Created lazily by getTabController and cleared in onDestroyView, so a new view gets a new
     * controller.
     */
    private var tabController: TabController? = null
    /**
     * Kept here so that a listener set before the controller exists is attached once the
     * controller is created.
     */
    private var tabSelectedListener: OnTabSelectedListener? = null
    /**
     * Held so onViewCreated can remove the previous listener before adding a new one and
     * onDestroyView can remove it; without it, each new view would add one more listener.
     */
    private var snippetBackStackListener: FragmentManager.OnBackStackChangedListener? = null
    private var headerImageView: OoiPrimaryImageView? = null
    /**
     * Built once from the context on the first call to getContentConfig.
     */
    private var contentConfig: OAX? = null
    /**
     * Set only by hideMap and never reset, so isSplitScreen returns false for the rest of this
     * fragment's life.
     */
    private var mapHidden = false

    /** The page's tabs, or null for a page without tabs. */
    open fun createTabController(): TabController? = null

    /** The tag of the tab selected first; null selects the first tab. */
    open fun getDefaultTag(): String? = null

    /** Created with the view; the first tab shown is selected without telling the listener. */
    fun getTabController(): TabController? = tabController ?: view?.let { createTabController() }?.also { controller ->
        tabController = controller
        (getDefaultTag() ?: controller.items.firstOrNull()?.tag)?.let { controller.select(it, false) }
        // Attached only after the default tab is selected; it returns null without caching while
        // there is no view, so a call after onViewCreated can still create the controller.
        controller.listener = tabSelectedListener
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        tabSelectedListener = listener
        // Applied to an existing controller at once; otherwise getTabController picks it up when
        // it creates the controller.
        tabController?.listener = listener
    }

    /** Lays the shared map out again and updates the speed dial for the selected tab. */
    fun updateTabUi() {
        // When updatable is null only the speed dial updater runs, and that updater also calls
        // updatable only while the fragment is usable.
        updatable?.update()
        getSpeedDialUpdater().update()
    }

    /** The details tab is shown again: the map's snippet sheet closes. */
    open fun onDetailsTabShown() {
        // Passes true, unlike the map-click path in onSnippetMapClick, which passes false.
        clearSnippetSelection()
    }

    /** Map and details side by side: on a tablet, while the page has not hidden its map. */
    open fun isSplitScreen(): Boolean = !mapHidden && context?.let(AppSettings::isTablet) == true

    /** Shows the map over the whole screen. */
    fun enlargeMap() = setMapFullscreen(true)

    /** The page has nothing to show on the map: it leaves split screen and full screen. */
    fun hideMap() {
        // Set first, so any later isSplitScreen check sees the map as hidden.
        mapHidden = true
        setMapFullscreen(false)
    }

    /** While the user has locked the map, the camera is not moved for them. */
    fun isMapCameraLocked(): Boolean = (activity as? MainActivity)?.mMapFragment?.isMapLocked() == true

    /**
     * Each call returns a new wrapper; it holds no state, and each of its methods goes through
     * withMapInteraction.
     */
    fun getMapContent(): PageMapContent = PageMapContent()

    /** The SDK entry that the page's sections are bound with. */
    fun getContentConfig(): OAX = contentConfig ?: OAX(requireContext()).also { contentConfig = it }

    /**
     * The speed dial's state. A hidden recenter card rests at the top offset (below the header
     * image); the bottom offset is the height of a shown snippet sheet.
     */
    open fun getSpeedDialMenu(): SpeedDialConfig = SpeedDialConfig.Builder()
            .menu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.map_additional_options_speed_dial_menu)
            .topOffset(headerImageView?.height?.toFloat() ?: 0f)
            .bottomOffset(if (snippetShown) MapSnippetFragment.calculateSheetHeight(context).toFloat() else 0f)
            .width(view?.width?.toFloat() ?: 0f)
            .build()

    /** The map config carries the speed dial's menu to the map's overflow button, so an update applies it again. */
    fun getSpeedDialUpdater(): SpeedDialUpdater = SpeedDialUpdater { if (isFragmentUsable()) updatable?.update() }

    /**
     * Kept for the top offset in getSpeedDialMenu; cleared in onDestroyView.
     */
    fun setHeaderImageView(view: OoiPrimaryImageView?) {
        headerImageView = view
    }

    fun close() = closeModule()

    /**
     * Gives code outside the fragment the same owner that the LiveData observers here use.
     */
    fun observerOwner(): LifecycleOwner = lifecycleOwner()

    override fun showsBottomBar(): Boolean {
        // The bottom bar shows only for pages opened as bottom bar items, and only while no
        // snippet sheet is up.
        return isBottomBarItem() && !snippetShown
    }

    override fun onShowBottomBar() {
        updateBottomBar(true)
    }

    override fun getMapConfig(): MapConfig {
        // Computed once and used for both the scale bar and the attribution.
        val ownPositionBannerNeeded = isOwnPositionBannerNeeded()

        // Starts from the superclass config and changes only the fields set below.
        val config = super.getMapConfig().toBuilder()
                .setMapActionsEnabled(true)
                .setMenu(getSpeedDialMenu().menu)
                .setBottomPadding(
                        when (snippetShown) {
                            // The padding equals the sheet height, so map content is not placed
                            // under the snippet sheet; it is 0 when no sheet is shown.
                            true -> MapSnippetFragment.calculateSheetHeight(context)
                            else -> 0
                        }
                )
                .setOverlaysVisible(snippetShown.not())
                .setScaleBarVisible(ownPositionBannerNeeded.not())
                .setAttributionVisibility(
                        when (ownPositionBannerNeeded) {
                            // The attribution is GONE while the expanded-profile, landscape,
                            // single-window case holds, and VISIBLE otherwise.
                            true -> View.GONE
                            else -> View.VISIBLE
                        }
                )
                .build()
        return config
    }

    /**
     * Used as the key for the stored camera, so two subclasses with the same simple name share one
     * stored position.
     */
    open fun getScreenName(): String = this::class.java.simpleName

    /**
     * Passed as it is to selectionStyle in applySnippetState.
     */
    open fun getSelectionStyle(): Int = -1

    /**
     * False by default: no camera is saved or restored unless a subclass returns true.
     */
    open fun isCameraPersisted(): Boolean = false

    fun isBottomBarItem(): Boolean {
        // Missing arguments or a missing key give false.
        return arguments?.getBoolean("module_is_bottom_bar_item", false) ?: false
    }

    override fun onSegmentSelected(fragment: MapFragment, segment: Segment, point: LatLng?) {
    }

    override fun onSegmentTap(fragment: MapFragment, segment: Segment, point: LatLng?) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so onCreate can restore snippetShown; the camera is saved here as well, before the
        // super call.
        outState.putBoolean("map_snippet_shown", snippetShown)
        saveCameraPosition()
        super.onSaveInstanceState(outState)
    }

    fun saveCameraPosition() {
        if (isCameraPersisted()) {
            // Holds the camera read inside the callback; if the callback has not run when get is
            // called, nothing is stored.
            val cameraPosition = AtomicReference<CameraPosition?>()
            withMapInteraction { cameraPosition.set(it.getCameraPosition()) }
            // A null camera leaves any earlier stored position in place.
            cameraPosition.get()?.let { pos -> routePlannerViewModel.setCameraPosition(getScreenName(), pos) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is read only when persistence is on, so other pages always take the else
        // branch.
        val restoreCamera = isCameraPersisted()
        val lastCameraPos = if (restoreCamera) routePlannerViewModel.getCameraPosition(getScreenName()) else null

        if (lastCameraPos != null) {
            withMapInteraction {
                // onMapReady runs from the move's completion callback with postponedLoading true,
                // so loading waits for the restored camera.
                it.moveCamera(lastCameraPos, true) { _, _ -> onMapReady(true, savedInstanceState) }
            }
        } else {
            // Without a stored camera, onMapReady runs at once with postponedLoading false.
            onMapReady(false, savedInstanceState)
        }

        // Setup snippet fragment
        view.findViewById<View?>(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_snippets_fragment_container)?.let {
            snippetContainer = it

            // Reuses the child that the FragmentManager restored after recreation, so no second
            // fragment with the same tag is added.
            snippetFragment =
                    childFragmentManager.findFragmentByTag("map_snippet_fragment") as? MapSnippetFragment?
            if (snippetFragment == null && isFragmentUsable()) {

                // newInstance returns a nullable fragment, which the let below handles.
                val newSnippetFragment = MapSnippetFragment.newInstance(
                        SnippetListFragment.newBuilder()
                                .setMode(1)
                                .setOrientation(RecyclerView.HORIZONTAL)
                )
                snippetFragment = newSnippetFragment

                // Added hidden; onSnippetShown shows it and puts it on the back stack, and
                // commitAllowingStateLoss lets this commit run even after state was saved.
                newSnippetFragment?.let { fragment ->
                    childFragmentManager.beginTransaction()
                            .replace(it.id, fragment, "map_snippet_fragment")
                            .hide(fragment)
                            .commitAllowingStateLoss()
                }
            }

            // Removes the listener of an earlier view before adding the new one, so only one is
            // registered.
            snippetBackStackListener?.let { listener -> childFragmentManager.removeOnBackStackChangedListener(listener) }
            val backStackListener: FragmentManager.OnBackStackChangedListener = FragmentLifecycleCallback(this).forTag("map_snippet_fragment")
            snippetBackStackListener = backStackListener
            childFragmentManager.addOnBackStackChangedListener(backStackListener)
        }
        // These views are optional: findViewById gives null in layouts without them, and every
        // later use is null-safe.
        elevationProfileView = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.elevation_profile_view)
        filterBarView = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.recommendations_filter_bar)
        statusBanner = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.feature_status_view)
        spotHeightsBanner = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_spot_height_view)
        // Sets the first lock state from the current base map; applyFeatureStatus passes it on
        // only when the view and the context exist.
        withMapInteraction { applyFeatureStatus(it.isBaseMapRestricted()) }
    }

    /**
     * Hook for subclasses; postponedLoading is true only when it is called after the stored camera
     * was restored.
     */
    open fun onMapReady(postponedLoading: Boolean, savedInstanceState: Bundle?) {

    }

    override fun onDestroyView() {
        // Cleared so a recreated view builds a new controller bound to its new TabLayout.
        tabController = null
        headerImageView = null
        snippetBackStackListener?.let { childFragmentManager.removeOnBackStackChangedListener(it) }
        snippetBackStackListener = null
        // Skipped during a configuration change; only a real teardown saves the camera here.
        if (requireActivity().isChangingConfigurations.not()) {
            saveCameraPosition()
        }
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Selection updates are batched over 250 ms before the map data is rebuilt.
        mapViewModel.selectionData.observeBatched(lifecycleOwner(), 250L) { applySnippetState(it) }
        // Results are observed only if onViewCreated produced a snippet fragment, and they are
        // batched over 1000 ms.
        if (snippetFragment != null) {
            mapViewModel.snippetResults.observeBatched(lifecycleOwner(), 1000L, ::onSnippetsLoaded)
        }
        mapViewModel.cameraTarget.observe(lifecycleOwner()) { target ->
            if (target != null) {
                withMapInteraction {
                    if (target.point != null) {
                        // A point target centers the map at zoom 13; with no point the bounds are
                        // shown, and a target with neither does nothing.
                        it.moveCameraTo(target.point, true, 13.0)
                    } else if (target.bounds != null) {
                        it.showBounds(target.bounds)
                    }
                }
            }
        }
        // With both features off the banner view is removed and the field set to null, so every
        // later banner call does nothing.
        if (resources.getBoolean(R.bool.buddy_beacon__enabled).not() && resources.getBoolean(R.bool.audioguide__enabled).not()) {
            (statusBanner?.parent as? ViewGroup)?.removeView(statusBanner)
            statusBanner = null
        } else {
            UserViewModel.fromFragment(this).observe(lifecycleOwner()) {
                // Pro members, or any user while audio guide is enabled, get an enabled banner
                // with this fragment as listener; other users get it disabled and GONE, which
                // setStatusBannerVisible then respects.
                when (it?.membership?.isProUser == true || resources.getBoolean(R.bool.audioguide__enabled)) {
                    true -> {
                        statusBanner?.setListener(this)
                        statusBanner?.isEnabled = true
                    }
                    false -> {
                        statusBanner?.isEnabled = false
                        statusBanner?.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the flag saved in onSaveInstanceState; false on first creation.
        snippetShown = savedInstanceState?.getBoolean("map_snippet_shown", false) ?: false
    }

    override fun onResume() {
        super.onResume()

        // While the map is locked, the map's bottom buttons stay hidden on resume.
        if ((activity as? MainActivity)?.mMapFragment?.isMapLocked() == true) {
            updateBottomBar(false)
        }

        // While the elevation profile fragment is on screen, the inline profile and the status
        // banner are hidden with alpha 0; onMapEvent treats alpha 0 as the sign to show them again
        // when full screen ends.
        if (isFragmentShown(OoiElevationProfileFragment::class.java.name)) {
            elevationProfileView?.apply {
                if (visibility == View.VISIBLE) {
                    alpha = 0f
                    visibility = View.GONE
                }
            }
            statusBanner?.apply {
                if (visibility == View.VISIBLE) {
                    alpha = 0f
                    visibility = View.GONE
                }
            }
        }
    }

    override fun onStart() {
        // Receives map events only while started; onStop removes the listener again.
        super.onStart()
        (activity as? MainActivity)?.addMapListener(this)
    }

    override fun onStop() {
        super.onStop()
        (activity as? MainActivity)?.removeMapListener(this)
    }

    override fun onMapFeaturesTap(fragment: MapFragment, point: LatLng, snippets: List<OoiSnippet>) {
        // A tap on several features opens the cluster sheet that lists them.
        snippetFragment?.showClusterBottomSheet(snippets)
    }

    override fun onMapFeaturesSelected(fragment: MapFragment, point: LatLng, snippets: List<OoiSnippet>) {
    }

    override fun onSnippetSelectedEvent(fragment: MapFragment, snippet: OoiSnippet) {
        // Handled like a marker click, with animation.
        handleGeoJsonMarkerClick(fragment, snippet)
    }

    override fun onSnippetMapClick(fragment: MapFragment, snippet: OoiSnippet) {
        // A tap on the map's snippet closes the spot heights banner (showing again a status banner
        // it had hidden), dismisses the sheet and drops the custom snippet.
        hideSpotHeights()
        snippetFragment?.dismissSnippet(false)
        mapViewModel.clearCustomSnippet()
    }

    override fun onSnippetLongTouch(fragment: MapFragment, snippet: OoiSnippet, from: LatLng?): Boolean {
        // The long touch is always consumed.
        return true
    }

    override fun onSnippetView(fragment: MapFragment, snippet: OoiSnippet): View? {
        // With route planning off, no snippet gets an action bar.
        if (resources.getBoolean(R.bool.route_planner__enabled).not()) return null
        // Region, avalanche report, condition and crossing snippets get no action bar.
        if (snippet.type === OoiType.REGION || snippet.type === OoiType.AVALANCHE_REPORT || snippet.type === OoiType.CONDITION || (snippet as? OtherSnippet)?.data?.type == OtherSnippetData.Type.CROSSING) {
            return null
        }
        // Lift, ski run and the other winter track types get none either.
        if (snippet.type === OoiType.MOUNTAIN_LIFT || snippet.type === OoiType.SKI_RUN || snippet.type === OoiType.CROSS_COUNTRY_SKI_RUN || snippet.type === OoiType.WINTER_HIKING_TRACK || snippet.type === OoiType.SNOW_SHOEING_TRACK || snippet.type === OoiType.SLEDGING_TRACK) {
            return null
        }

        // Showing the action bar also shows spot heights for the snippet's point; a visible status
        // banner is hidden and the fact is recorded, so hideSpotHeights can show it again.
        spotHeightsBanner?.visibility = View.VISIBLE
        spotHeightsBanner?.update(fragment, snippet.point)
        if (statusBanner?.visibility == View.VISIBLE) {
            statusBannerHidden = true
            setStatusBannerVisible(false)
        }

        val context = requireContext()
        val view = UiUtils.createSnippetActionBar(context)
        val isBuddy = isOtherSnippetType(snippet, OtherSnippetData.Type.BUDDY_BEACON)

        // Start here is offered for every type except ski resorts and buddy beacons, and it ends
        // with a divider.
        if (snippet.type !== OoiType.SKIRESORT && !isBuddy) {
            view.addView(UiUtils.createActionButton(context, R.string.start_here).apply { setOnClickListener { onStartHereClicked(snippet, it) } })
            view.addView(UiUtils.createSnippetActionDivider(context))
        }

        val buddyBeaconEnabled = resources.getBoolean(R.bool.buddy_beacon__enabled)
        val isProUser = UserViewModel.fromFragment(this).value?.membership?.isProUser == true
        // Beacon status read from the context; below it counts the same as pro membership.
        val isBuddyBeaconSlave = BuddyBeaconStatus.isEnabled(requireContext())

        val locationSnippetData = (snippet as? OtherSnippet)?.data as? LocationSnippetData
        val isOwnPosition = isOtherSnippetType(snippet, OtherSnippetData.Type.LOCATION) && locationSnippetData?.isOwnPosition == true

        // Send my beacon needs the feature on, pro or beacon status, and an own position or a
        // buddy snippet; otherwise any snippet that is not the own position gets the getting there
        // action. A buddy snippet for a user without pro or beacon status takes the second branch.
        if (buddyBeaconEnabled && (isProUser || isBuddyBeaconSlave) && (isOwnPosition || isBuddy)) {
            view.addView(UiUtils.createActionButton(context, R.string.buddybeacon_send_my_beacon).apply { setOnClickListener { onBuddyBeaconClicked(snippet, it) } })
            view.addView(UiUtils.createSnippetActionDivider(context))
        } else if (!isOwnPosition) {
            view.addView(UiUtils.createActionButton(context, R.string.midalor_next).apply { setOnClickListener { onGettingThereClicked(it) } })
        }

        // A divider comes first unless the earlier action already ended with one.
        if (snippet.type === OoiType.OTHER || isOwnPosition) {
            // An OTHER snippet after getting there needs a divider; a buddy snippet after send my
            // beacon already has one; the own position never gets one here, because the action
            // before it, if any, ended with a divider.
            if (!isOwnPosition && !(isBuddy && buddyBeaconEnabled && (isProUser || isBuddyBeaconSlave))) {
                view.addView(UiUtils.createSnippetActionDivider(context))
            }
            // Create is offered only for OTHER snippets and the own position.
            view.addView(UiUtils.createActionButton(context, R.string.poi_create).apply { setOnClickListener { onCreateClicked(snippet, it) } })
        }

        return view
    }

    override fun onSnippetNavigate(fragment: MapFragment, snippet: OoiSnippet, from: LatLng?, to: LatLng?) {
        // Spot heights follow the navigation target; a null target leaves them as they are.
        to?.let { spotHeightsBanner?.update(fragment, it.toApiLocation()) }
    }

    override fun onSnippetRoute(fragment: MapFragment, snippet: OoiSnippet, from: LatLng?, to: LatLng?) {
        // A null target does nothing.
        to?.let { startRoutePlanning(it) }
    }

    private fun applySnippetState(selectionData: BusyState.SelectionData?) {
        // Rebuilds the selection from scratch: clears snippets and segments, marks the current
        // sheet snippet as selected, then adds snippets, segments and OOIs with their styles;
        // groups that are null or empty are skipped, so null selectionData leaves only the cleared
        // map with the selected id.
        withMapInteraction { mapInteraction ->
            val mapData = mapInteraction
                    .editMapData()
                    .resetSnippets()
                    .resetSegments()
                    .selectedIds(currentSnippet?.id)
                    .selectionStyle(getSelectionStyle())

            val snippets = selectionData?.snippets
            if (!snippets.isNullOrEmpty()) {
                for ((snippet, styles) in snippets) {
                    mapData.addSnippet(snippet, styles)
                }
            }

            val segments = selectionData?.segments
            if (!segments.isNullOrEmpty()) {
                for ((segment, styles) in segments) {
                    mapData.addSegment(segment, styles)
                }
            }

            val oois = selectionData?.oois
            if (!oois.isNullOrEmpty()) {
                for ((ooi, styles) in oois) {
                    mapData.addOoi(ooi, styles)
                }
            }

            // Nothing reaches the map until this call.
            mapInteraction.applyMapData(mapData)
        }
    }

    fun handleGeoJsonMarkerClick(fragment: MapFragment, snippet: OoiSnippet, animate: Boolean = true) {
        when {
            // Image snippets open the viewer instead of the sheet.
            snippet.type === OoiType.IMAGE -> {
                navigator.openFragment(
                        SnippetViewerFragment.newInstance(CollectionUtils.wrap(snippet as ImageSnippet)), null
                )
            }
            else -> {
                // Only an explicit false from the sheet falls back to the view model; with a null
                // sheet, null == false is false and nothing happens.
                if (snippetFragment?.selectSnippet(snippet, animate) == false) {
                    mapViewModel.selectSnippet(snippet)
                }
            }
        }
    }

    override fun onItemLongClicked(fragment: SnippetListFragment, item: OoiSnippet) {
        // A long click in the cluster sheet closes that sheet and passes the item to the map
        // sheet, with the view model as fallback.
        if (fragment.parentFragment?.tag == "cluster_map_snippet_bottom_sheet") {
            (fragment.parentFragment as? MapBottomSheetFragment)?.dismiss()
            if (showMapSnippet(item, true).not()) {
                mapViewModel.selectSnippet(item)
            }
        } else {
            // Elsewhere, a buddy beacon snippet that has a buddy id opens its chat; any other item
            // opens its detail page.
            val buddyId = ((item as? OtherSnippet)?.data as? BuddyBeaconSnippetData)?.buddyBeacon?.message?.buddy?.id
            if (buddyId != null) {
                navigator.openFragment(BuddyBeaconChatFragment.newInstance(requireContext(), buddyId), null)
                return
            }
            OoiNavigation.openSnippetDetail(fragment, item, null)
        }
    }

    fun showMapSnippet(snippet: OoiSnippet, close: Boolean = false): Boolean {
        // False when there is no sheet fragment.
        return snippetFragment
                ?.selectSnippet(snippet, close)
                ?: false
    }

    override fun onSnippetChanged(fragment: MapSnippetFragment, snippet: OoiSnippet) {
        // Moving the sheet to any other snippet drops the custom snippet, so onSnippetsLoaded
        // stops putting it in front.
        if (snippet != mapViewModel.customSnippet) {
            mapViewModel.clearCustomSnippet()
        }
    }

    override fun onSnippetDismissed(fragment: MapSnippetFragment, snippet: OoiSnippet, selected: Boolean) {
        // The flag is cleared before the update, so the map config drops the sheet padding.
        snippetShown = false
        mapViewModel.clearCustomSnippet()
        if (selected) {
            // With selected true, the entries that onSnippetShown added under this name are
            // popped, inclusively; otherwise only the spot heights banner is hidden.
            childFragmentManager.popBackStack("map_snippet_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            hideSpotHeights()
        }
        updatable?.update()
    }

    override fun onSnippetShown(fragment: MapSnippetFragment, snippet: OoiSnippet) {
        // Ignored once the fragment is unusable; each snippet that is shown adds one back stack
        // entry under the sheet's name.
        if (isFragmentUsable().not()) return
        if (isSnippetDisplayable(snippet)) {
            snippetShown = true
            childFragmentManager.beginTransaction().show(fragment).addToBackStack("map_snippet_fragment").commit()
            updatable?.update()
        }
    }

    fun isOwnPositionBannerNeeded(): Boolean {
        // True only with the elevation profile expanded, in landscape and not in multi-window; it
        // requires a context and an activity, so the fragment must be attached.
        return ((elevationProfileView?.isExpanded() ?: false)
                && UiUtils.isLandscape(requireContext())
                && UiUtils.isInMultiWindow(requireActivity()).not())
    }

    override fun onOpenList(fragment: KnowledgePageSliderDialogFragment) {
        // Only the buddy beacon knowledge pages dialog is handled; other tags are ignored.
        when (fragment.tag) {
            "dialog_bubbybeacon_sending_knowledgepages" -> {
                BuddyBeaconHelper.startSending(this, null, true)
            }
        }
    }

    override fun onDismissed(fragment: KnowledgePageSliderDialogFragment) {
        when (fragment.tag) {
            "dialog_bubbybeacon_sending_knowledgepages" -> {
                // Marks the pages as shown, under this key, once the dialog is dismissed.
                LaunchCounter(fragment.requireContext()).markShown("buddybeacon_knowledgepages")
            }
        }
    }

    override fun setStatusBannerVisible(visible: Boolean) {
        // A disabled or absent banner is never changed here; visibility is written only when it
        // differs.
        if (statusBanner?.isEnabled != true) return
        if (visible && statusBanner?.visibility != View.VISIBLE) {
            statusBanner?.visibility = View.VISIBLE
        } else if (!visible && statusBanner?.visibility != View.GONE) {
            statusBanner?.visibility = View.GONE
        }
    }

    override fun onBannerAction(action: MapStatusBannerView.Action?) {
        // Opens the audio guide or the user picker; a null or any other action does nothing.
        when (action) {
            MapStatusBannerView.Action.SHOW_AUDIO_GUIDE_STATUS -> {
                navigator.openFragment(
                        AudioguideFragment.newInstance(), null
                )
            }
            MapStatusBannerView.Action.SHOW_BUDDY_BEACON_STATUS -> {
                navigator.openFragment(
                        UserPickerFragment.newInstance(null), null
                )
            }
            else -> Unit
        }
    }

    override fun onMapEvent(fragment: MapFragment, action: MapFragment.MapEvent) {
        if (isFragmentUsable().not()) return
        // Entering full screen hides a visible profile (only while its fragment is on screen) and
        // a visible banner (only while the map is unlocked), and sets alpha 0 as the mark used
        // when leaving.
        if (action === MapFragment.MapEvent.FULLSCREEN_ENABLED) {
            elevationProfileView?.apply {
                if (visibility == View.VISIBLE && isFragmentShown(OoiElevationProfileFragment::class.java.name)) {
                    alpha = 0f
                    visibility = View.GONE
                }
            }
            statusBanner?.apply {
                if (visibility == View.VISIBLE && fragment.isMapLocked().not()) {
                    alpha = 0f
                    visibility = View.GONE
                }
            }
        } else if (action === MapFragment.MapEvent.FULLSCREEN_DISABLED) {
            // Leaving full screen restores only views whose alpha is 0, that is, those hidden with
            // that mark.
            elevationProfileView?.apply {
                if (alpha == 0f) {
                    alpha = 1f
                    visibility = View.VISIBLE
                }
            }
            statusBanner?.apply {
                if (alpha == 0f) {
                    alpha = 1f
                    visibility = View.VISIBLE
                }
            }
        }
        // Runs on every event: a locked map disables the banner, and setStatusBannerVisible then
        // leaves it alone.
        statusBanner?.isEnabled = fragment.isMapLocked().not()
    }

    override fun onMarkerInfo(fragment: MapFragment, key: String, marker: Marker?) {
    }

    override fun onMarkerClick(fragment: MapFragment, key: String, marker: Marker?) {
    }

    override fun onMarkerTap(fragment: MapFragment, key: String, marker: Marker?) {
    }

    override fun onMarkerView(fragment: MapFragment, key: String, marker: Marker?): View? = null

    override fun onSnippetClick(fragment: MapFragment, snippet: OoiSnippet) {
    }

    override fun onSnippetDetail(fragment: MapFragment, snippet: OoiSnippet) {
    }

    override fun onLocation(fragment: MapFragment, location: Location) {
        // After the user answers the start point question, the location becomes the selected
        // location with its POI shown.
        ActionDialogs.askForStartPoint(this) {
            mapViewModel.selectLocation(location.toApiLocation(), showLocationPoi = true, overrideLocation = it)
        }
    }

    override fun onMapTapped(fragment: MapFragment, point: LatLng): Boolean {
        // Every map tap is consumed, even when route planning is off and nothing happens.
        startRoutePlanning(point)
        return true
    }

    override fun onBaseMapSelected(fragment: MapFragment, selectedMap: OfflineMapsIndex) {
        // The lock state follows whether the chosen offline map is restricted.
        applyFeatureStatus(selectedMap.isRestricted(requireContext()))
    }

    /**
     * Called only through applyFeatureStatus.
     */
    open fun onFeatureStatusChanged(locked: Boolean) {}

    override fun onMapTypeSelected(fragment: MapFragment, option: MapTypeOption) {
    }

    private fun onSnippetsLoaded(result: SnippetResult?) {
        // A result is dropped unless the fragment is resumed and the sheet exists without saved
        // state; this method does not replay a dropped result.
        if (isResumed.not()) return
        val snippetFragment = (snippetFragment ?: return)
        if (snippetFragment.isStateSaved) return

        // Removes snippets that cannot be displayed; a null result gives null, which is passed to
        // setData as it is.
        val snippetUpdate = result?.snippets?.filter { snippet ->
            isSnippetDisplayable(snippet)
        }

        val customSnippet = mapViewModel.customSnippet
        // Checks loadedSnippets by id, not the filtered result.
        val alreadyInList = customSnippet != null && mapViewModel.loadedSnippets.any { it.id == customSnippet.id }
        // A custom snippet absent from the loaded list replaces the whole list as its only entry
        // and is shown unless it is already current.
        if (customSnippet != null && alreadyInList.not()) {
            snippetFragment.setData(listOf(customSnippet))
            if (customSnippet != currentSnippet) {
                showMapSnippet(customSnippet)
            }
        } else {
            // Otherwise the filtered list is used: a loaded custom snippet is shown; with no
            // custom snippet, a current snippet missing from the update closes the sheet. A null
            // update keeps it, because contains then gives null, not false.
            snippetFragment.setData(snippetUpdate)
            if (customSnippet != null && customSnippet != currentSnippet) {
                showMapSnippet(customSnippet)
            } else if (customSnippet == null && currentSnippet != null && snippetUpdate?.contains(currentSnippet) == false) {
                clearSnippetSelection()
            }
        }
    }

    override fun handleIntent(intentData: Bundle): Boolean {
        // Both handled actions return true even when their extras are missing; other actions go to
        // the superclass.
        when (intentData.getString("intent_action")) {
            "com.zendelix.showcase.SHOW_MAP_INTENT_ACTION" -> {
                val identifier = intentData.getString("base_map_identifier")
                // A missing variant string is still passed to BaseMapStyle.Name.from.
                val mapVariant = intentData.getString("base_map_variant_identifier").let(BaseMapStyle.Name::from)
                val boundingBox = intentData.getParcelable<LatLngBounds>("lat_lng_bounds")

                // The base map changes only after the camera has fitted the box.
                if (identifier != null && boundingBox != null) {
                    withMapInteraction { interaction ->
                        interaction.fitBounds(boundingBox, true, null) { mapInteraction, _ ->
                            mapInteraction.setBaseMap(identifier, mapVariant)
                        }
                    }
                }
                return true
            }
            "com.zendelix.showcase.SHOW_SNIPPET_INTENT_ACTION" -> {
                snippetFragment?.dismissDialogFragment("cluster_map_snippet_bottom_sheet") // Close cluster view
                // selectedIds with no ids removes the highlight before the new snippet is chosen.
                withMapInteraction { interaction ->
                    // Clear selection
                    interaction.applyMapData(interaction.editMapData().selectedIds().resetSegments().resetSnippets())
                }

                // Offered to the sheet with close true, with the view model as fallback.
                intentData.getParcelable<OoiSnippetWrapper>("ooi_snippet")?.value()?.let { snippet ->
                    if (showMapSnippet(snippet, true).not()) {
                        mapViewModel.selectSnippet(snippet)
                    }
                }
                return true
            }
        }
        return super.handleIntent(intentData)
    }

    fun clearSnippetSelection() {
        snippetFragment?.dismissSnippet(true)
    }

    fun isSnippetDisplayable(snippet: OoiSnippet): Boolean {
        return !(snippet.type === OoiType.OTHER || snippet.type == OoiType.IMAGE || snippet.type == OoiType.DOCUMENT) || (snippet as? OtherSnippet)?.data?.type !== OtherSnippetData.Type.SEGMENT_POINT
    }

    private fun onCreateClicked(point: OoiSnippet, view: View) {
        // Create needs a login; a declined login opens the login screen instead.
        ActionDialogs.requireLogin(this) { selected ->
            when {
                selected -> {
                    clearSnippetSelection()

                    navigator.openFragment(
                            CreatePoiFragment.newInstance(location = point.point), null
                    )
                }
                else -> OoiNavigation.showLogin(this)
            }
        }
    }

    private fun onStartHereClicked(point: OoiSnippet, view: View) {
        // The sheet closes before the route planner opens at the snippet's point.
        clearSnippetSelection()
        navigator.openFragment(MidaLorModuleFragment.forRoute(point.point, null), null)
    }

    private fun onBuddyBeaconClicked(point: OoiSnippet, view: View) {
        // A buddy snippet passes its buddy id; the own position passes an empty list.
        BuddyBeaconHelper.showSendDialog(
                this,
                listOfNotNull(((point as? OtherSnippet)?.data as? BuddyBeaconSnippetData)?.buddyBeacon?.message?.buddy?.id)
        )
    }

    private fun onGettingThereClicked(view: View) {
        // When showIfNeeded returns false, the selection is handled at once with no choice;
        // otherwise onDialogResult handles it.
        if (GettingThereDialogs.showIfNeeded(this, "map_module_getting_there_dialog").not()) {
            handleGettingThereDialogSelection()
        }
    }

    override fun onDialogResult(dialog: AlertDialogBuilder, which: Int) {
        when (dialog.tag) {
            "map_module_getting_there_dialog" -> {
                // The dialog is dismissed before the chosen index is passed on.
                dismissDialogFragment("map_module_getting_there_dialog")
                handleGettingThereDialogSelection(which)
            }
        }
    }

    fun handleGettingThereDialogSelection(selected: Int? = null) {
        // Read before clearSnippetSelection dismisses the sheet; with no current snippet nothing
        // happens.
        val point = currentSnippet

        if (point != null) {
            clearSnippetSelection()
            when {
                selected != null -> {
                    GettingThereDialogs.openWithSelection(this, point, selected)
                }
                else -> {
                    GettingThereDialogs.open(this, point)
                }
            }
        }
    }

    fun applyFeatureStatus(locked: Boolean) {
        // Passed on only while the fragment is attached, has a view and has not saved state; in
        // any other case the change is dropped.
        if ((this.isDetached || this.isStateSaved || this.context == null || this.view == null).not()) {
            onFeatureStatusChanged(locked)
        }
    }

    fun startRoutePlanning(point: LatLng) {
        // With route planning off there is no vibration and no dialog.
        if (resources.getBoolean(R.bool.route_planner__enabled)) {
            VibrationUtils.vibrate(context)
            clearSnippetSelection()
            ActionDialogs.askForStartPoint(this) {
                mapViewModel.selectLocation(point.toApiLocation(), overrideLocation = it)
            }
        }
    }

    fun hideSpotHeights() {
        // The status banner comes back only if onSnippetView hid it.
        spotHeightsBanner?.visibility = View.GONE

        if (statusBannerHidden) {
            statusBannerHidden = false
            setStatusBannerVisible(true)
        }
    }

    /**
     * Has no effect outside MainActivity or when it has no map fragment.
     */
    fun updateBottomBar(enabled: Boolean) {
        (activity as? MainActivity)?.mMapFragment?.setBottomButtonsVisible(enabled, true)
    }

    companion object {
        /** The camera cache shared by map screens that show a box of the map rather than their own content. */
        const val CACHE_KEY_BOUNDING_BOX = "map_bounding_box"
    }

}
