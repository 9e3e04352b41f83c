/*
 * Hosts a snippet list as a child fragment and keeps one selected snippet in step between that
 * list, the map and a view model. setData either refreshes the existing list or builds a new one;
 * a selection from selectSnippet or a list click is stored in selectedSnippet, and
 * observeSnippetDetails then takes one of three map paths: loaded details for snippets with a
 * bounding box, live buddy messages for buddy beacons, or a plain marker update. All map work goes
 * through mapListener.withMapInteraction callbacks, and the companion helpers check that their
 * snippet is still the selected one before drawing. The camera is saved when a first snippet is
 * selected and restored by dismissSnippet unless it is discarded, and the selection is kept across
 * recreation through the saved-state bundle.
 */
package com.zendelix.showcase.map

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.DividerConfiguration
import app.list.decor.SnippetListFragment
import viewmodels.MapSnippetViewModel
import app.extensions.isFragmentUsable
import extensions.isOtherSnippetType
import mymap.BoundingBoxFactory
import utils.AppSettings
import snippets.OfflineSnippetFactory
import dimensions.DimensionUtils
import display.ScreenSizes
import binding.LayoutBinding
import data.DataResult
import transition.SharedElementTransition
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * A fragment showing a snippet list.
 */
class MapSnippetFragment : BaseFragment(), SnippetListFragment.ItemClickListener,
    SnippetListFragment.ItemLongClickListener, SnippetListFragment.ItemsUpdateListener,
    SharedElementTransition.SharedElementProvider {

    /**
     * Callbacks that the host implements to hear about selection changes and to lend access to the
     * map.
     */
    interface MapSnippetListener {

        /**
         * Called when the selection moves from one snippet to another, from applySnippetSelection
         * when something was already selected and from onItemClicked when a different snippet is
         * clicked.
         */
        fun onSnippetChanged(mapSnippetFragment: MapSnippetFragment, ooiSnippet: OoiSnippet)

        /**
         * Every map operation in this class is wrapped in this call, so the map work inside the
         * lambda runs only when the host invokes the listener with a MapInteraction.
         */
        fun withMapInteraction(listener: ResultListener<MapBoxFragment.MapInteraction>)

        /**
         * Called when the snippet list is closed
         *
         * @param mapSnippetFragment the dismissed [MapSnippetFragment]
         * @param ooiSnippet the snippet
         * @param discardCamera is `true` if the camera shouldn't return to its previous position
         */
        fun onSnippetDismissed(
            mapSnippetFragment: MapSnippetFragment,
            ooiSnippet: OoiSnippet,
            discardCamera: Boolean
        )

        /**
         * Fired only when a snippet is selected while none was selected before, right after the
         * camera save is requested.
         */
        fun onSnippetShown(mapSnippetFragment: MapSnippetFragment, ooiSnippet: OoiSnippet)
    }

    // Injected fields
    @BaseFragment.InjectField
    var snippetListener: SnippetListFragment.ItemLongClickListener? = null

    /**
     * Receives each onItemsUpdated call before this fragment handles the items itself.
     */
    @BaseFragment.InjectField
    var pagerListener: SnippetListFragment.ItemsUpdateListener? = null

    /**
     * While null, map updates and selection callbacks are skipped, because each use goes through a
     * safe call.
     */
    @BaseFragment.InjectField
    var mapListener: MapSnippetListener? = null

    /**
     * Created in onCreate. It tracks the selected snippet and supplies the detail and
     * buddy-message LiveData observed below.
     */
    private var viewModel: MapSnippetViewModel? = null
    /**
     * The single current selection. Asynchronous callbacks compare their snippet id against it and
     * drop stale results. It is restored from "visible_snippet" in onCreate and written back in
     * onSaveInstanceState.
     */
    private var selectedSnippet: OoiSnippet? = null
    /**
     * The list currently in R.id.fragment_container. It is replaced whenever setData receives ids
     * that differ from the ones it shows.
     */
    private var childFragment: SnippetListFragment? = null
    /**
     * Map center and zoom captured when the first snippet is selected. dismissSnippet takes and
     * clears it.
     */
    private var savedCamera: Pair<LatLng, Double>? = null

    /**
     * Returns the current selected snippet or null.
     *
     * @return null, if no snippet is selected
     */
    fun getSelectedSnippet(): OoiSnippet? {
        // The companion helpers read this to ignore results for a snippet that is no longer
        // selected.
        return selectedSnippet
    }

    /**
     * Hides the snippet and removes the selection from the map.
     *
     * @param discardCamera if `true` the camera view is not returned to the previous view
     */
    fun dismissSnippet(discardCamera: Boolean) {
        // Returns without change when detached or after state was saved, so the selection and the
        // saved camera stay in place.
        if (context == null || isStateSaved) {
            return
        }

        // The id and the snippet are captured before the field is cleared, because the map
        // callback and the dismissal callback need them afterwards.
        val selectedId = selectedSnippet?.id

        val snippet = selectedSnippet

        // Clearing the selection first makes detail or buddy callbacks that arrive later fail
        // their id check and do nothing.
        selectedSnippet = null
        viewModel?.observeSelectedSnippet(lifecycleOwner(), null)
        // The saved camera is taken and cleared, so a second dismissal cannot restore it again.
        // With discardCamera the map stays where it is.
        var camera: Pair<LatLng, Double>? = savedCamera
        savedCamera = null
        if (discardCamera) {
            camera = null
        }

        mapListener?.withMapInteraction { it: MapBoxFragment.MapInteraction ->
                // Restore camera position only if the MapSnippetListener is available at this point
                var cameraPosition: CameraPosition? = null
                if (camera != null) {
                    cameraPosition = CameraPosition.Builder()
                        .target(camera.first)
                        .zoom(camera.second)
                        .build()
                }

                // After clearing, the former selection's id is passed to the builder's selectId
                // and selectTitle and shown again. With no former selection nothing is re-shown.
                it.clearAll()
                if (selectedId != null) {
                    it.show(it.builder.selectId(selectedId).selectTitle(selectedId))
                }
                // The camera moves only after the map content has been reset.
                if (cameraPosition != null) {
                    it.moveCamera(cameraPosition)
                }
        }

        // The host hears of a dismissal only if something was actually selected, and the camera
        // flag is passed on unchanged.
        if (snippet != null) {
            mapListener?.onSnippetDismissed(this, snippet, discardCamera)
        }
    }

    /**
     * Dismisses the snippet without returning the camera position to the previous location.
     */
    fun dismissSnippetDiscardingCamera() {
        dismissSnippet(true)
    }

    /**
     * Shows the bottom sheet with a cluster content.
     *
     * @param snippets a list of snippets to be shown in the bottom sheet
     */
    fun showClusterBottomSheet(snippets: List<OoiSnippet>) {
        // The snippets are reduced to their ids and shown in a bottom sheet dialog under a fixed
        // tag.
        showDialog(
            BottomSheets.create(
                requireContext(),
                CollectionUtils.asIdList(
                    snippets
                )
            ), "cluster_map_snippet_bottom_sheet"
        )
    }

    /**
     * Sets the snippet list data to the snippet list.
     *
     * @param snippetList the new list
     */
    fun setData(snippetList: List<OoiSnippet>?) {
        // A null list is ignored and the current list stays as it is.
        if (context == null || !isFragmentUsable() || snippetList == null) {
            return
        }

        // The ids are compared in order. With no child, oldIds is null and never equals newIds, so
        // even an empty first list builds a new child.
        val oldIds = childFragment?.getSnippets()?.map { it.id }
        val newIds = snippetList.map { it.id }
        if (oldIds == newIds) {
            // Same ids in the same order: the existing child keeps its view and only gets the
            // fresh item objects.
            childFragment?.setItems(snippetList)

            // Picks the updated copy of the selected snippet, or null if it left the list.
            val newSelectedSnippet = snippetList.firstOrNull { it.id == selectedSnippet?.id }

            // Since && binds tighter than ||, this reads as: gone from the list, or (no new
            // bounding box, or the old one already had one) and not a buddy beacon. For example,
            // an old snippet without a box whose new copy has one gives false, so its details are
            // loaded.
            val hideMarkerOnly =
                newSelectedSnippet == null || // Selected snippet not in list (anymore). Remove marker from map.
                        (!BoundingBoxFactory.hasBoundingBox(newSelectedSnippet) || BoundingBoxFactory.hasBoundingBox(
                            selectedSnippet
                        )) && // No new bounding box to show -> Just switch snippet
                        !isOtherSnippetType(newSelectedSnippet, OtherSnippetData.Type.BUDDY_BEACON)

            // If the selection left the list, the old snippet stays selected and only its marker
            // is cleared.
            val currentSnippet = newSelectedSnippet ?: selectedSnippet
            selectedSnippet = currentSnippet

            // The detail path runs again with no previous id and no animation.
            if (!hideMarkerOnly) {
                observeSnippetDetails(null, false)
            } else if (currentSnippet != null) {
                mapListener?.withMapInteraction { it: MapBoxFragment.MapInteraction -> closeSnippet(currentSnippet, it) }
            }

            return
        }

        // Before layout the view width is 0 or absent, so null falls back to the screen width.
        val width = view?.width ?: ScreenSizes.get(requireContext()).width()
        // The cap is max(width − 335dp, 75dp). For example, a 1000px width at density 2 gives
        // max(330, 150) = 330px. 1000 / 2.5 = 400 is then capped to 330px of right padding, and a
        // single item gets 0.
        val maxControlsWidth =
            max(width - DimensionUtils.dpToPx(requireContext(), 335f), DimensionUtils.dpToPx(requireContext(), 75f))
        var controlsWidth =
            if (snippetList.size > 1) width / 2.5f else 0f // Only applies if there is more than one item
        if (controlsWidth > maxControlsWidth) {
            controlsWidth = maxControlsWidth.toFloat()
        }

        // Mode 1 is used on tablets and mode 2 on other devices.
        val mode = if (AppSettings.isTablet(requireContext())) 1 else 2
        // The builder starts from this fragment's arguments, which newInstance filled from a
        // SnippetListFragment.Builder.
        val snippetListBuilder = SnippetListFragment.newBuilderFrom(arguments)
            .setMode(mode)
            .setRecyclerViewPadding(0, 0, controlsWidth.roundToInt(), 0)
            .setBackgroundColor2(R.color.oa_gray_background)
            .setItemBackgroundColor(com.zendelix.navigation.R.color.oa_white)
            .setDividerConfiguration(
                DividerConfiguration.builder()
                    .inset(8)
                    .spacing(0)
                    .includeEdges(true)
                    .build()
            )
        // A single item of type OTHER removes the action menus for the whole list.
        if (snippetList.any { it.type == OoiType.OTHER }) {
            // Do not show action menu if we have non OOI items.
            snippetListBuilder.clearActionMenus()
        }
        snippetListBuilder.setShowAudioGuide(true)
        val fragment = snippetListBuilder.build()
        childFragment = fragment
        // Marks the list ready once its lifecycle reaches RESUMED. launchWhenResumed suspends the
        // block until then.
        fragment?.lifecycleScope?.launchWhenResumed {
            childFragment?.setReady(true)
        }
        // replace() swaps out any previous child in the container, at once, so that the new list has
        // its view when its items are set below.
        childFragment?.let { childFragment ->
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, childFragment)
                .commitNow()
        }
        // Items are set after commitNow, then the selected item is refreshed if it is among them.
        childFragment?.setItems(snippetList)
        refreshSelectedSnippet(snippetList)
    }

    /**
     * Refreshes the selected item in the list with snapping turned off during the refresh, then
     * updates the map through observeSnippetDetails.
     */
    private fun updateSelectedSnippet(previousSnippetIdOrNull: String?, animate: Boolean) {
        selectedSnippet?.let { selectedSnippet ->
            childFragment?.setItemSnapping(false)
            childFragment?.refreshSnippet(selectedSnippet)
            childFragment?.setItemSnapping(true)
        }

        observeSnippetDetails(previousSnippetIdOrNull, animate)
    }

    /**
     * Map marker update for one snippet. updateSnippetMarker ignores it if the snippet is no
     * longer selected.
     */
    private fun notifyMapSnippet(ooiSnippet: OoiSnippet, animate: Boolean) {
        mapListener?.withMapInteraction { mapInteraction: MapBoxFragment.MapInteraction ->
            updateSnippetMarker(
                ooiSnippet,
                this@MapSnippetFragment,
                animate,
                mapInteraction
            )
        }
    }

    /**
     * Does nothing without a selection. Otherwise it registers the selection with the view model
     * and chooses the bounding-box, buddy-beacon or plain marker path.
     */
    private fun observeSnippetDetails(previousSnippetIdOrNull: String?, animate: Boolean) {
        val selectedSnippet = selectedSnippet ?: return

        viewModel?.observeSelectedSnippet(lifecycleOwner(), selectedSnippet)

        // The details are observed on the fragment's lifecycle owner. A null result falls back to
        // a plain marker update in onDetailedLoaded.
        if (BoundingBoxFactory.hasBoundingBox(selectedSnippet)) {
            // Get the OOI details and pass them for further processing
            viewModel?.getSnippetDetails(selectedSnippet.id, selectedSnippet.type)
                ?.observe(lifecycleOwner(),
                    Observer { ooiDetailed: OoiDetailed? ->
                        onDetailedLoaded(
                            this@MapSnippetFragment,
                            selectedSnippet,
                            animate,
                            previousSnippetIdOrNull,
                            ooiDetailed
                        )
                    })
        } else if (isOtherSnippetType(
                selectedSnippet,
                OtherSnippetData.Type.BUDDY_BEACON
            )
        ) {
            // The marker is updated first, so it shows even if the beacon data below is
            // incomplete.
            notifyMapSnippet(selectedSnippet, animate)

            // For Buddy Beacon, we get the most recent buddy message and update that in the snippet. We also need to observe the message to be notified about changes.
            val snippetData = (selectedSnippet as? OtherSnippet)?.data as? BuddyBeaconSnippetData
            val eventId = snippetData?.buddyBeacon?.id
            val buddyUserId = snippetData?.buddyBeacon?.message?.buddy?.id
            // Without snippet data, event id or buddy id only the plain marker update above
            // applies.
            if (snippetData == null || eventId == null || buddyUserId == null) {
                return
            }

            // Each emission updates the map. A null message means the message was cleared and
            // leads to a plain marker update.
            val liveData = viewModel?.getBuddyMessages(eventId, buddyUserId)
            liveData?.observe(
                lifecycleOwner()
            ) { buddyBeaconMessage: BuddyBeaconMessage? ->
                onBuddyBeaconLoaded(
                    this,
                    animate,
                    selectedSnippet,
                    previousSnippetIdOrNull,
                    snippetData,
                    buddyBeaconMessage
                )
            }
        } else {
            // Snippets without a bounding box that are not buddy beacons only get the marker
            // update.
            notifyMapSnippet(selectedSnippet, animate)
        }
    }

    /**
     * Selects the given snippet.
     *
     *
     * The given snippet needs to be part of the current list unless it is a segment point.
     *
     * @param snippet the new snippet that should be displayed
     * @param animate `true` if the snippet should be animated from the old selected snippet
     * to the given one
     * @return `true` if the snippet could be shown
     */
    fun selectSnippet(snippet: OoiSnippet, animate: Boolean): Boolean {
        return applySnippetSelection(snippet, animate)
    }

    /**
     * Sets the given `snippet` as selected, executes all callbacks and updates the adapter.
     *
     * @return `true` if the snippet was found in the list and has been updated.
     */
    private fun applySnippetSelection(snippet: OoiSnippet, animate: Boolean): Boolean {
        // Segment points skip the membership check. Any other snippet must be in the child's list
        // by id, or the call returns false with nothing changed; with no child it also returns
        // false.
        val isSegmentPoint = isOtherSnippetType(
            snippet,
            OtherSnippetData.Type.SEGMENT_POINT
        )
        if (!isSegmentPoint) {
            //  Find the selected snippet by searching in the child fragment
            val newSelectedSnippet =
                childFragment?.getSnippets()?.firstOrNull { it.id == snippet.id } ?: return false
        }

        // Whether the selection is a first one is decided before the field is overwritten.
        val previousSnippet = selectedSnippet
        val isFirstSnippet = previousSnippet == null
        selectedSnippet = snippet

        // The list and the map are updated before the host is notified.
        updateSelectedSnippet(previousSnippet?.id, animate)

        // The first selection saves the camera and reports onSnippetShown. A later one reports
        // onSnippetChanged and keeps the original saved camera.
        if (isFirstSnippet) {
            // Remember the current camera position because we have to restore it after the snippet has been removed.
            mapListener?.withMapInteraction { mapInteraction: MapBoxFragment.MapInteraction ->
                saveCamera(
                    this@MapSnippetFragment,
                    mapInteraction
                )
            }
            mapListener?.onSnippetShown(this, snippet)
            childFragment?.setSnippet(snippet, false)
        } else {
            mapListener?.onSnippetChanged(this, snippet)
            childFragment?.setSnippet(snippet, false)
        }

        return true
    }

    /**
     * Membership uses contains, which compares by equals rather than by the id match used
     * elsewhere in this class.
     */
    private fun refreshSelectedSnippet(elements: List<OoiSnippet>) {
        val selectedSnippet = selectedSnippet
        if (selectedSnippet != null && elements.contains(selectedSnippet)) {
            childFragment?.setItemSnapping(false)
            childFragment?.refreshSnippet(selectedSnippet)
            childFragment?.setItemSnapping(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A fragment created hidden drops any restored selection and restores the camera. A
        // visible one resumes observing a restored selection.
        if (isHidden) {
            dismissSnippet(false)
        } else {
            if (selectedSnippet != null) {
                observeSnippetDetails(null, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the snippet saved under "visible_snippet", or null on a fresh start.
        selectedSnippet = savedInstanceState?.let { BundleUtils.getOoiSnippet(it, "visible_snippet") }
        // ViewModelProvider(this) scopes the view model to this fragment.
        viewModel = ViewModelProvider(this).get(MapSnippetViewModel::class.java)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        val childFragment = childFragment
        // Does nothing before a list exists or while the fragment is unusable.
        if (childFragment == null || !isFragmentUsable()) {
            return
        }

        // Hiding detaches the list and dismisses the selection with camera restore. Showing only
        // reattaches the list and does not bring the selection back.
        if (hidden) {
            childFragmentManager.beginTransaction().detach(childFragment).commit()
            dismissSnippet(false)
        } else {
            childFragmentManager.beginTransaction().attach(childFragment).commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // With no selection nothing is stored, so onCreate restores null.
        selectedSnippet?.let {
            BundleUtils.put(outState, "visible_snippet", it)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        // Dismisses only when the fragment is being removed, not on every stop.
        if (isRemoving) {
            dismissSnippet(false)
        }
    }

    override fun onItemClicked(
        fragment: SnippetListFragment,
        ooiSnippet: OoiSnippet,
        position: Int
    ) {
        // True only when a snippet was selected and a different one is clicked. A click with no
        // prior selection stores it without camera save, onSnippetShown or animation, and
        // re-clicking the current snippet just reloads its map state.
        val callListener = selectedSnippet != null && selectedSnippet != ooiSnippet

        val previousSelectedSnippet = if (callListener) selectedSnippet else null
        selectedSnippet = ooiSnippet

        if (callListener) {
            mapListener?.onSnippetChanged(this, ooiSnippet)
            childFragment?.setSnippet(ooiSnippet, false)
        }

        observeSnippetDetails(previousSelectedSnippet?.id, callListener)
    }

    override fun onItemLongClicked(fragment: SnippetListFragment, ooiSnippet: OoiSnippet) {
        // Scroll to the internal snippet on long click.
        if (fragment.isSnippetMode() && !fragment.containsSnippet(ooiSnippet)) {
            fragment.scrollToSnippet(ooiSnippet)
            return
        }

        snippetListener?.onItemLongClicked(fragment, ooiSnippet)
    }

    override fun onItemsUpdated(fragment: SnippetListFragment, pagerData: DataResult<OoiSnippet>) {
        // The pager listener hears of every update, including empty ones.
        pagerListener?.onItemsUpdated(fragment, pagerData)

        val elements = pagerData.items.orEmpty()
        // An empty or null page changes neither the list selection nor the map.
        if (elements.isNotEmpty()) {
            refreshSelectedSnippet(elements)
            // Each non-empty page replaces the map's element set with exactly these items.
            mapListener?.withMapInteraction { mapInteraction: MapBoxFragment.MapInteraction ->
                showAllElements(
                    elements,
                    mapInteraction
                )
            }
        }
    }

    override fun getSharedElements(vararg extras: Any?): List<androidx.core.util.Pair<View, String>> {
        // Returns an empty list while no child exists.
        return childFragment?.getSharedElements(extras) ?: ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root of the inflated layout holds R.id.fragment_container, which setData fills.
        return LayoutBinding.inflate(R.layout.fragment_map_snippet, inflater, container).root
    }

    companion object {

        /**
         * Calculates the full height of the sheet in pixel.
         *
         * @param context the [Context]
         * @return the height
         */
        @JvmStatic
        fun calculateSheetHeight(context: Context?): Int {
            // Returns 0 without a context.
            if (context == null) {
                return 0
            }

            val isLandscape =
                context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // 62dp in landscape and 130dp otherwise. At density 3 that is 186px or 390px.
            return if (isLandscape) DimensionUtils.dpToPx(context, 62f) else DimensionUtils.dpToPx(context, 130f)
        }

        @JvmStatic
        fun newInstance(builder: SnippetListFragment.Builder): MapSnippetFragment {
            // setData later reads these arguments back through newBuilderFrom.
            val fragment = MapSnippetFragment()
            fragment.arguments = builder.toBundle()
            return fragment
        }

        private fun updateSnippetMarker(
            snippet: OoiSnippet,
            fragment: MapSnippetFragment,
            animate: Boolean,
            mapInteraction: MapBoxFragment.MapInteraction
        ) {
            // Results for a snippet that is no longer selected are dropped.
            if (snippet.id != fragment.getSelectedSnippet()?.id) {
                return
            }

            // With animation the snippet is shown animated, and its completion callback clears the
            // marker and resets the list item. Without animation both happen right away.
            if (animate) {
                mapInteraction.showSnippet(
                    snippet,
                    true
                ) { interaction: MapBoxFragment.MapInteraction, _: Boolean? ->
                    deselectSnippet(
                        snippet,
                        fragment,
                        interaction,
                        false
                    )
                }
            } else {
                // Remove the selected marker
                mapInteraction.clearSnippet(snippet)
                fragment.childFragment?.setSnippet(snippet, false)
            }
        }

        /**
         * Clears the snippet's marker and resets its list item. The animate argument is not used.
         */
        private fun deselectSnippet(
            snippet: OoiSnippet,
            fragment: MapSnippetFragment,
            it: MapBoxFragment.MapInteraction,
            animate: Boolean
        ) {
            it.clearSnippet(snippet)
            fragment.childFragment?.setSnippet(snippet, false)
        }

        /**
         * Shows the details for the selected snippet on the map.
         *
         * @param ooiSnippet the current [OoiSnippet]
         * @param ooiDetailed the loaded [OoiDetailed]
         */
        private fun onDetailedLoaded(
            fragment: MapSnippetFragment,
            ooiSnippet: OoiSnippet,
            animate: Boolean,
            previousSnippetIdOrNull: String?,
            ooiDetailed: OoiDetailed?
        ) {
            // Without details the plain marker path is used for the same snippet.
            if (ooiDetailed == null) {
                fragment.notifyMapSnippet(ooiSnippet, animate)
                return
            }

            fragment.mapListener?.withMapInteraction { mapInteraction: MapBoxFragment.MapInteraction ->
                showDetailedSnippet(
                    fragment,
                    ooiSnippet,
                    previousSnippetIdOrNull,
                    ooiDetailed,
                    animate,
                    mapInteraction
                )
            }
        }

        /**
         * Draws detailed content only if the snippet is still selected by id, marking the previous
         * selection in the builder first.
         */
        private fun showDetailedSnippet(
            fragment: MapSnippetFragment,
            ooiSnippet: OoiSnippet,
            previousSnippetIdOrNull: String?,
            ooiDetailed: OoiDetailed,
            animate: Boolean,
            mapInteraction: MapBoxFragment.MapInteraction
        ) {
            val loadedSnippetId = ooiSnippet.id
            val selectedSnippet = fragment.getSelectedSnippet() ?: return

            // Check for consistence
            if (loadedSnippetId != selectedSnippet.id) {
                return
            }

            // Add the selectedId to the builder
            val builder = mapInteraction.builder
            // The previous id is set on the builder before buildFromDetailed, so the shown content
            // carries it.
            if (previousSnippetIdOrNull != null) {
                builder.selectId(previousSnippetIdOrNull).selectTitle(
                    previousSnippetIdOrNull
                )
            }

            mapInteraction.show(builder.buildFromDetailed(ooiDetailed))

            // Animated details clear the marker in their completion callback. Otherwise the marker
            // is cleared and the list item reset at once.
            if (animate) {
                mapInteraction.showDetailed(
                    ooiDetailed,
                    true
                ) { interaction: MapBoxFragment.MapInteraction, _: Boolean? ->
                    deselectCurrentSnippet(
                        selectedSnippet,
                        fragment,
                        interaction,
                        false
                    )
                }
            } else {
                mapInteraction.clearSnippet(selectedSnippet)
                fragment.childFragment?.setSnippet(selectedSnippet, false)
            }
        }

        /**
         * Same clearing as deselectSnippet, used after animated details finish.
         */
        private fun deselectCurrentSnippet(
            selectedSnippet: OoiSnippet,
            fragment: MapSnippetFragment,
            it: MapBoxFragment.MapInteraction,
            animate: Boolean?
        ) {
            it.clearSnippet(selectedSnippet)
            fragment.childFragment?.setSnippet(selectedSnippet, false)
        }

        private fun onBuddyBeaconLoaded(
            fragment: MapSnippetFragment,
            animate: Boolean,
            ooiSnippet: OoiSnippet,
            previousSnippetIdOrNull: String?,
            snippetData: BuddyBeaconSnippetData,
            buddyBeaconMessage: BuddyBeaconMessage?
        ) {
            // A null message falls back to the plain marker for whatever is selected when the map
            // callback runs.
            if (buddyBeaconMessage == null) {
                // Buddy beacon message cleared
                fragment.mapListener?.withMapInteraction { mapInteraction: MapBoxFragment.MapInteraction ->
                    onBuddyBeaconCleared(
                        fragment,
                        animate,
                        mapInteraction
                    )
                }
                return
            }

            fragment.mapListener?.withMapInteraction { mapInteraction: MapBoxFragment.MapInteraction ->
                showBuddyBeaconSnippet(
                    fragment,
                    ooiSnippet,
                    previousSnippetIdOrNull,
                    snippetData,
                    buddyBeaconMessage,
                    animate,
                    mapInteraction
                )
            }
        }

        /**
         * Reads the selection at callback time, so nothing happens if it was dismissed meanwhile.
         */
        private fun onBuddyBeaconCleared(
            fragment: MapSnippetFragment,
            animate: Boolean,
            mapInteraction: MapBoxFragment.MapInteraction
        ) {
            val currentSnippet = fragment.getSelectedSnippet() ?: return
            fragment.notifyMapSnippet(currentSnippet, animate)
        }

        /**
         * Like showDetailedSnippet, it drops stale results and marks the previous id before
         * showing.
         */
        private fun showBuddyBeaconSnippet(
            fragment: MapSnippetFragment,
            ooiSnippet: OoiSnippet,
            previousSnippetIdOrNull: String?,
            snippetData: BuddyBeaconSnippetData,
            buddyBeaconMessage: BuddyBeaconMessage,
            animate: Boolean,
            mapInteraction: MapBoxFragment.MapInteraction
        ) {
            val loadedSnippetId = ooiSnippet.id
            val selectedSnippet = fragment.getSelectedSnippet() ?: return

            // Check for consistence
            if (loadedSnippetId != selectedSnippet.id) {
                return
            }

            // Add the selectedId to the builder
            val builder = mapInteraction.builder
            if (previousSnippetIdOrNull != null) {
                builder.selectId(previousSnippetIdOrNull).selectTitle(
                    previousSnippetIdOrNull
                )
            }

            // The beacon is rebuilt with the latest message and wrapped as a snippet, so the map
            // shows the current message.
            val updatedBuddyBeacon =
                snippetData.buddyBeacon.newBuilder().message(buddyBeaconMessage).build()
            val updatedBuddyBeaconSnippet = OfflineSnippetFactory.create(updatedBuddyBeacon)
            mapInteraction.show(
                builder.withSnippet(updatedBuddyBeaconSnippet)
                    .build(updatedBuddyBeaconSnippet)
            )

            // The marker update runs after the beacon content is shown.
            fragment.notifyMapSnippet(selectedSnippet, animate)
        }

        /**
         * Passes all elements to the map's elements builder in one call.
         */
        private fun showAllElements(
            allElements: List<OoiSnippet?>?,
            mapInteraction: MapBoxFragment.MapInteraction
        ) {
            mapInteraction.show(
                mapInteraction.builder.elementsBuilder.setElements(
                    allElements
                )
            )
        }

        /**
         * Clears only this snippet's marker and leaves the list and the selection as they are.
         */
        private fun closeSnippet(currentSnippet: OoiSnippet, it: MapBoxFragment.MapInteraction) {
            it.clearSnippet(currentSnippet)
        }

        /**
         * Stored on the fragment so that dismissSnippet can rebuild a CameraPosition from the
         * center and zoom.
         */
        private fun saveCamera(
            mapSnippetFragment: MapSnippetFragment,
            mapInteraction: MapBoxFragment.MapInteraction
        ) {
            mapSnippetFragment.savedCamera =
                Pair(mapInteraction.center, mapInteraction.zoom)
        }

    }

}
