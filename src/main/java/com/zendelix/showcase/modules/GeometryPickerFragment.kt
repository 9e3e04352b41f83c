/*
 * Lets the user pick a single point on a map, optionally starting from a location or point of
 * interest passed in the arguments, and hands the result to an injected listener. newInstance
 * packs the arguments, and onCreate obtains the LocationPickerViewModel. onCreateView wires up the
 * undo/redo tools card, the save button and the search bar and suggest child fragments.
 * onActivityCreated then subscribes this fragment to the view model's location LiveData, so
 * onChanged runs on every geometry change and refreshes the undo/redo state, the help or button
 * area, the save button and the map selection. Map clicks, snippet drags and the snippet "assume"
 * button all feed viewModel.setLocation, which closes that loop. Saving, directly or through the
 * exit dialog, goes through submitResult, which passes the last geometry to the listener and
 * closes the module.
 */
package com.zendelix.showcase.modules

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import binding.LayoutBinding
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.Validatable
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.Point
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.ToolsCardView
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.BottomSheetLayout
import com.zendelix.showcase.settings.LaunchCounter
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import dialogs.AlertDialogBuilder
import dimensions.DimensionUtils
import app.extensions.isFragmentUsable
import app.extensions.toApiLocation
import app.extensions.toLatLng
import com.mapbox.mapboxsdk.camera.CameraPosition
import formats.DistanceFormat
import formatting.OoiFormatter
import search.SearchBarFragment
import search.SuggestFragment
import text.LocalizedText
import utils.BackStackListener
import utils.UiUtils
import app.viewmodel.BusyState
import app.viewmodel.LocationPickerViewModel

class GeometryPickerFragment : MapListModuleFragment(), Observer<GeoJson>, ToolsCardView.ActionListener,
    SearchBarFragment.Listener, SuggestFragment.Listener {

    /**
     * Only POINT exists. It is stored under "picker_type", and onActivityCreated refuses to run
     * without it. onChanged, onMapClick, onSnippetDragEnd and newInstance branch on it.
     */
    enum class PickerType {
        POINT
    }


    /**
     * Entry names double as the action tags registered on the tools card, so a tag can be turned
     * back into an action.
     */
    enum class UndoRedoAction {
        UNDO,
        REDO;

        companion object {
            /**
             * Returns null for an unknown tag instead of throwing. valueOf is case-sensitive, so
             * "UNDO" maps to UNDO but "undo" maps to null.
             */
            fun fromName(name: String): UndoRedoAction? {
                try {
                    return valueOf(name)
                } catch (e: IllegalArgumentException) {
                    return null
                }
            }
        }
    }

    /**
     * Set through BaseFragment.InjectField and only read in submitResult. If it is null, nothing
     * is delivered, but the module still closes.
     */
    @BaseFragment.InjectField
    private var listener: GeometryPickedListener? = null
    private var pickerType: PickerType? = null
    /**
     * Last geometry emitted by the view model. It stays null until the first emission; onChanged
     * uses that to fit the bounding box once, and submitResult sends it.
     */
    private var geoJson: GeoJson? = null
    private var searchFragment: SearchBarFragment? = null
    private var suggestFragment: SuggestFragment? = null
    private var toolsCardView: ToolsCardView? = null
    private var actionLayout: View? = null
    private var actionLayoutHelpContainer: View? = null
    private var actionLayoutButtonContainer: View? = null
    private var saveButton: View? = null
    private lateinit var viewModel: LocationPickerViewModel
    /**
     * Created in onCreateView. It decides whether the privacy zone alert is shown and records the
     * "don't show again" choice.
     */
    private var settings: LaunchCounter? = null

    /**
     * Must match the id of the map item built in createNavigationSwitcher; the suggestion handlers
     * select the same id.
     */
    override fun initialNavigationItemId(): String {
        return "navigation_item_map"
    }

    override fun createNavigationSwitcher(): NavigationSwitcher {
        val item1 = NavigationItem(R.string.list, R.drawable.ic_menu_list_group_b_24dp, "item_list")
        val item2 = NavigationItem(R.string.map, R.drawable.ic_menu_map_group_b, "navigation_item_map")
        return object : NavigationSwitcher(arrayListOf(item1, item2)) {
            override fun onItemSelected(item: NavigationItem) {}
        }
    }

    override fun isSearchEnabled(): Boolean {
        return true
    }

    override fun usesCompactLayout(): Boolean {
        return false
    }

    /**
     * Starts from the base layout and, when the sheet is not collapsible, raises the peek height
     * by the action layout height. For example, a peek of 200 px plus a 56 px action layout gives
     * 256 px. The height is 0 in compact layout or without a context. As a side effect it animates
     * the action layout and the tools card to match the new state.
     */
    override fun buildBottomSheetLayout(): BottomSheetLayout {
        val builder = super.buildBottomSheetLayout().builder()
        val actionLayoutHeight = if (!usesCompactLayout() && context != null && context!!.resources != null)
            context!!.resources.getDimensionPixelSize(R.dimen.tour_planner_action_layout_height)
        else
            0
        val collapsed = isCollapsible

        val peekHeight = builder.getPeekHeight()
        builder.setPeekHeight(if (collapsed) peekHeight else peekHeight + actionLayoutHeight)
            .setHalfExpandedRatio(0)
            .setHideable(false)
            .setDraggable(true)

        val suggestValid = suggestFragment?.let { !it.isHidden } ?: false
        // Falls back to 30 dp when the help container is missing; before the first layout pass the
        // measured height is still 0.
        val helpHeight = actionLayoutHelpContainer?.let { it.measuredHeight }
            ?: DimensionUtils.dpToPx(requireContext(), 30f)
        val toolTipSize = toolsCardView?.measuredHeight ?: 0
        // The action layout is shown only when the sheet is not collapsed and the map is not
        // fullscreen; otherwise it fades out and slides down by its own height. Cancelling the
        // running animation first keeps repeated rebuilds from stacking animations.
        actionLayout?.apply {
            animate()?.cancel()
            animate()?.alpha(if (!collapsed && !isMapFullscreen()) 1.0f else 0.0f)
                ?.translationY(if (!collapsed && !isMapFullscreen()) 0.0f else this.measuredHeight.toFloat())
                ?.start()
        }

        // The tools card is hidden in fullscreen, when collapsed, or while the suggest list is
        // visible.
        val alpha = if (isMapFullscreen()) 0.0f else if (collapsed || suggestValid) 0.0f else 1.0f
        // When expanded, the card sits half its height below the top of the help area, e.g. help
        // 90 px and card 48 px give 90 - 24 = 66 px (integer division). Otherwise it sits at the
        // peek height. The offset is negated below to move the card upward.
        val bottomOffset = if (isMapFullscreen()) 0.0f else (if (isExpanded) helpHeight - toolTipSize / 2 else builder.getPeekHeight()).toFloat()
        val leftOffset = if (isMapFullscreen()) 0.0f else builder.getHalfHeight() / 2f

        toolsCardView?.apply {
            // Taps register only while the card is fully opaque.
            isClickable = alpha == 1.0f
            animate()?.cancel()
            animate()?.alpha(alpha)?.translationX(leftOffset)
                ?.translationY(-bottomOffset)
                ?.start()
        }

        return builder.build()
    }

    /**
     * Order matters: the busy state is observed first, then the picker type is required, and
     * missing it throws IllegalArgumentException. This fragment then registers as the location
     * observer, which drives onChanged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mapContentViewModel().busyState.observe(lifecycleOwner()) { state -> onLoadStateChanged(state) }
        pickerType = (arguments?.getSerializable("picker_type") as? PickerType)
            ?: throw IllegalArgumentException("Must not be started without pickerType")
        viewModel.loadLocation(pickerType!!, arguments).observe(lifecycleOwner(), this)
        val ooiId = arguments?.getString("ooi_id")
        if (ooiId != null) {
            // An optional point of interest loaded by id becomes the only item shown on the map.
            viewModel.loadOoi(ooiId, arguments?.getSerializable("ooi_type") as? OoiType)
                .observe(lifecycleOwner(), Observer { ooi ->
                    if (ooi != null) {
                        mapContentViewModel().setItems(listOf(ooi))
                    }
                })
        }
        // A camera target with a point recenters the map; bounds are used only when there is no
        // point.
        mapContentViewModel().cameraTarget.observe(lifecycleOwner(), Observer { target ->
            withMapInteraction { interaction ->
                if (target?.point != null) {
                    interaction.moveCamera(CameraPosition.Builder().target(target.point.toLatLng()).build(), true, null)
                } else if (target?.bounds != null) {
                    interaction.zoomTo(target.bounds, true)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment and created before onCreateView and onActivityCreated read the
        // lateinit field.
        viewModel = ViewModelProvider(this).get(LocationPickerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutBinding.inflate(R.layout.fragment_geometry_picker_module, inflater, container)
        val applicationContext = requireActivity().applicationContext
        settings = LaunchCounter(applicationContext)
        toolsCardView = binding.findView(R.id.tools_card_view)
        toolsCardView?.let {
            // Tags are the enum names, which onToolAction and onChanged use to find these actions
            // again.
            it.addAction(R.drawable.ic_undo_white_24dp, UndoRedoAction.UNDO.name)
        }
        toolsCardView?.let {
            it.addAction(R.drawable.ic_redo_white_24dp, UndoRedoAction.REDO.name)
        }
        toolsCardView?.setActionListener(this)

        toolsCardView?.isClickable = true
        actionLayout = binding.findView(R.id.action_layout)
        actionLayoutHelpContainer = binding.findView(R.id.action_layout_help_container)
        actionLayoutHelpContainer?.isSelected = true
        actionLayoutButtonContainer = binding.findView(R.id.action_layout_button_container)
        saveButton = binding.findView(R.id.button_save)
        saveButton?.setOnClickListener { this.onSaveClicked(it) }
        // Looking up by tag reuses child fragments after recreation; new ones are created and
        // added only when no search fragment exists yet.
        searchFragment = childFragmentManager.findFragmentByTag("search_fragment") as? SearchBarFragment
        if (searchFragment == null) {
            // Suggestions cover every type except TOUR and SEARCH.
            val suggestTypes = Suggestion.Type.values().toMutableSet()
            suggestTypes.remove(Suggestion.Type.TOUR)
            suggestTypes.remove(Suggestion.Type.SEARCH)
            val query = SuggestQuery.builder()
                .types(suggestTypes)
                .build()
            suggestFragment = SuggestFragment.newInstance(query,
                false, true, false)
            searchFragment = SearchBarFragment.newInstance(getString(R.string.search_placeholder), null,
                !isExpanded,
                true,
                false)
            // Committed immediately so both fragments exist synchronously. The suggest list stays
            // hidden until the search bar reports OPEN.
            if (searchFragment != null && suggestFragment != null && isFragmentUsable()) {
                childFragmentManager.beginTransaction()
                    .add(R.id.fragment_container_app_bar_start, searchFragment!!, "search_fragment")
                    .add(R.id.fragment_container_suggest, suggestFragment!!, "suggest_fragment")
                    .hide(suggestFragment!!)
                    .commitNowAllowingStateLoss()
            }
        } else {
            suggestFragment =
                childFragmentManager.findFragmentByTag("suggest_fragment") as? SuggestFragment
        }
        // Watches entries named "suggest_fragment". When none remain (nameMatches 0), the search
        // bar collapses and its query is cleared.
        childFragmentManager.addOnBackStackChangedListener(
            object : BackStackListener(this) {
                override fun onBackStackChanged(tag: String?, text: String?, nameMatches: Int, backStackCount: Int) {
                    updatable?.update()
                    if (nameMatches == 0) {
                        searchFragment?.collapse()
                        searchFragment?.clearQuery()
                    }
                }
            }.watch("suggest_fragment")
        )
        val contentView = binding.root
        setupRootView(contentView)

        // Update once after the first layout pass
        val contentViewTreeObserver = contentView.viewTreeObserver
        // The listener removes itself first, so update runs only after the first layout, when
        // measured sizes exist.
        contentViewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                updatable?.update()
            }
        })
        // The introduction alert is requested only on a fresh start, not again after a state
        // restore.
        if (savedInstanceState == null) {
            arguments?.let {
                val tag = it.getString("introduction_alert_tag")
                if (tag != null) {
                    showPrivacyZoneAlert(tag)
                }
            }
        }
        return contentView
    }

    /**
     * Builds one button per view model action. A divider goes before every button except the
     * first, because the child count is checked before each add.
     */
    override fun buildSnippetActions(fragment: MapFragment, snippet: OoiSnippet): View? {
        val actions = viewModel.actions
        val container = UiUtils.createSnippetActionBar(requireContext())
        for (action in actions) {
            if (container.childCount > 0) {
                container.addView(UiUtils.createSnippetActionDivider(requireContext()))
            }
            when (action) {
                LocationPickerViewModel.Action.SET_POINT -> {
                    val button = UiUtils.createActionButton(requireContext(), R.string.assume)
                    // The "assume" button moves the picked point onto this snippet's position.
                    button.setOnClickListener { onSnippetMoved2(snippet, it) }
                    container.addView(button)
                }
            }
        }
        return container
    }

    /**
     * Each suggestion type follows the same path: collapse the search bar, switch to the map item,
     * then let the map content view model select the suggestion.
     */
    override fun onOoiSuggestionSelected(fragment: SuggestFragment, suggestion: OoiSuggestion) {
        searchFragment?.collapse()
        navigationSwitcher().selectItem("navigation_item_map", true)
        mapContentViewModel().selectOoi(suggestion)
    }

    override fun onLocationSuggestionSelected(fragment: SuggestFragment, suggestion: LocationSuggestion) {
        searchFragment?.collapse()
        navigationSwitcher().selectItem("navigation_item_map", true)
        mapContentViewModel().selectLocation(suggestion)
    }

    override fun onCoordinateSuggestionSelected(fragment: SuggestFragment, suggestion: CoordinateSuggestion) {
        searchFragment?.collapse()
        navigationSwitcher().selectItem("navigation_item_map", true)
        mapContentViewModel().selectCoordinates(suggestion)
    }

    /**
     * Entering coordinates manually is deliberately ignored here.
     */
    override fun onEnterCoordinatesSelected(fragment: SuggestFragment, suggestion: EnterCoordinatesSuggestion?) {}
    override fun onSearchSuggestionSelected(fragment: SuggestFragment, suggestion: SearchSuggestion) {
        // A search suggestion just becomes the new suggest query, using its title.
        onSearchQueryChanged(searchFragment, suggestion.title)
    }

    fun onSearchQueryChanged(fragment: SearchBarFragment?, query: String?) {
        suggestFragment?.setQuery(query)
    }

    override fun onSuggestQueryChanged(fragment: SearchBarFragment, query: String) {
        suggestFragment?.setQuery(query)
    }

    /**
     * Ignored once the fragment is unusable.
     */
    override fun onSearchBarAction(fragment: SearchBarFragment, state: SearchBarFragment.Action) {
        if (!isFragmentUsable()) {
            return
        }
        when (state) {
            // MENU closes the module only when no child entries are stacked and no discard dialog
            // was shown; otherwise it pops every child back stack entry.
            SearchBarFragment.Action.MENU -> if (childFragmentManager.backStackEntryCount == 0 && !showDiscardDialogIfDirty()) {
                closeModule()
            } else {
                childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            // Stale results are cleared only on the first open. The suggest list is pushed under
            // "suggest_fragment" so that back or MENU hides it and the watcher above resets the
            // bar.
            SearchBarFragment.Action.OPEN -> suggestFragment?.let { suggestFragment ->
                if (childFragmentManager.backStackEntryCount == 0) {
                    suggestFragment.clear()
                }
                childFragmentManager
                    .beginTransaction()
                    .show(suggestFragment)
                    .addToBackStack("suggest_fragment")
                    .commitAllowingStateLoss()
            }
            SearchBarFragment.Action.CLOSE -> hideFragment(suggestFragment, "suggest_fragment")
            else -> {}
        }
    }

    override fun onLoadingChanged(fragment: SuggestFragment, visible: Boolean) {
        // The spinner shows only while the suggest list is visible.
        searchFragment?.setLoading(visible && !fragment.isHidden)
    }

    override fun onToolAction(tag: String) {
        // Tool tags are the names of UndoRedoAction entries
        val action = UndoRedoAction.fromName(tag)
        with(viewModel) {
            // Unknown tags map to null and do nothing.
            when (action) {
                UndoRedoAction.UNDO -> undo()
                UndoRedoAction.REDO -> redo()
                null -> Unit
            }
        }
    }

    override fun onChanged(json: GeoJson) {
        // True only on the first emission, so the map fits the bounding box once and not on every
        // edit.
        val showBoundingBox = geoJson == null && json != null
        geoJson = json
        // Undo and redo are dimmed to half opacity when unavailable.
        toolsCardView?.findActionView(UndoRedoAction.UNDO.name)?.alpha =
            if (viewModel.canUndo()) 1f else 0.5f
        toolsCardView?.findActionView(UndoRedoAction.REDO.name)?.alpha =
            if (viewModel.canRedo()) 1f else 0.5f
        // A valid geometry swaps the help text for the buttons and adds the reset menu. Both swaps
        // are guarded by the current visibility, so the menu is inflated or cleared only on an
        // actual transition.
        if ((geoJson as? Validatable)?.isValid == true) {
            if (actionLayoutButtonContainer?.visibility == View.GONE) {
                actionLayoutHelpContainer?.visibility = View.GONE
                actionLayoutButtonContainer?.visibility = View.VISIBLE
                searchFragment?.inflateMenu(R.menu.geometry_picker_menu)
            }
        } else if (actionLayoutHelpContainer?.visibility == View.GONE) {
            actionLayoutHelpContainer?.visibility = View.VISIBLE
            actionLayoutButtonContainer?.visibility = View.GONE
            searchFragment?.clearMenu()
        }
        // Saving needs a savable location and an IDLE busy state.
        saveButton?.isEnabled = viewModel.canSaveLocation() && mapContentViewModel().busyState.value == BusyState.State.IDLE
        // Pairs each snippet with its distance text for POINT; any other type drops the snippet.
        val snippets = viewModel.createSnippets().mapNotNull {
            when (pickerType) {
                PickerType.POINT -> it to DistanceFormat.format(context, null, it)
                else -> null
            }
        }
        mapContentViewModel().updateSelection(snippets.toMap(), if (showBoundingBox) geoJson?.bbox else null)
    }

    /**
     * Sets the point to the clicked position and returns true, consuming the click.
     */
    override fun onMapClick(fragment: MapFragment, point: LatLng): Boolean {
        hideKeyboard()
        if (pickerType == PickerType.POINT) {
            viewModel.setLocation(
                Point.builder().coordinates(point.toApiLocation()).build()
            )
        }
        return true
    }

    override fun onSnippetDragEnd(fragment: MapFragment, snippet: OoiSnippet, from: LatLng, to: LatLng) {
        // The base handling runs first; then the point moves to the drop position.
        super.onSnippetDragEnd(fragment, snippet, from, to)
        if (pickerType == PickerType.POINT) {
            viewModel.setLocation(Point.builder().coordinates(to.toApiLocation()).build())
        }
    }

    private fun onSnippetMoved2(snippet: OoiSnippet, view: View) {
        withMapInteraction { interaction -> onSnippetPointPicked(snippet, interaction) }
    }

    /**
     * Cancels pending map content work, sets the point to the snippet's position, then calls
     * startSkylineCheck.
     */
    private fun onSnippetPointPicked(snippet: OoiSnippet, interaction: MapBoxFragment.MapInteraction) {
        mapContentViewModel().cancel()
        viewModel.setLocation(Point.builder().coordinates(snippet.point).build())
        startSkylineCheck()
    }

    /**
     * The base class gets the back press first. Otherwise the discard dialog may consume it; when
     * it does not, the press is not handled here.
     */
    override fun handleBackPress(): Boolean {
        return super.onBackPressed() || showDiscardDialogIfDirty()
    }

    private fun onSaveClicked(view: View) {
        submitResult()
    }

    /**
     * "Dirty" means the view model has a savable location. The answer is handled under
     * "exit_dialog" in onDialogResult.
     */
    fun showDiscardDialogIfDirty(): Boolean {
        if (viewModel.canSaveLocation()) {
            showDialog(AlertDialogBuilder.builder()
                .message(resources.getString(R.string.alert_discard_changes))
                .positiveButton(getString(R.string.yes))
                .negativeButton(getString(R.string.no))
                .neutralButton(getString(R.string.cancel))
                .build(), "exit_dialog")
            return true
        }
        return false
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Reset asks first; it is applied only on a positive answer, in onDialogResult.
        if (menuItem.itemId == R.id.geometry_picker_reset) {
            showDialog(AlertDialogBuilder.builder()
                .message(getString(R.string.alert_reset_generic))
                .positiveButton(getString(R.string.yes))
                .negativeButton(getString(R.string.no))
                .build(), "reset_dialog")
            return true
        }
        return false
    }

    override fun onDialogResult(fragment: AlertDialogBuilder, which: Int) {
        when (fragment.tag) {
            "private_zone_first_launch" -> {
                // The opt-out is recorded whenever the checkbox is ticked, whichever button closed
                // the dialog.
                if (fragment.isChecked) {
                    settings?.markShown("private_zone_first_launch")
                }
            }
            "reset_dialog" -> {
                fragment.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    viewModel.clearLocation()
                }
            }
            "exit_dialog" -> {
                fragment.dismiss()
                // Yes saves and closes, No closes without saving, and Cancel (neutral) only
                // dismisses, leaving the picker open.
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> submitResult()
                    DialogInterface.BUTTON_NEGATIVE -> closeModule()
                }
            }
            else -> super.onDialogResult(fragment, which)
        }
    }

    /**
     * Does nothing until a geometry exists. Otherwise it notifies the listener before closing the
     * module.
     */
    fun submitResult() {
        if (geoJson == null) return
        listener?.onGeometryPicked(this, geoJson!!)
        closeModule()
    }

    private fun onLoadStateChanged(state: BusyState.State?) {
        when (state) {
            BusyState.State.BUSY -> {
                searchFragment?.setLoading(true)
                saveButton?.isEnabled = false
            }
            // A null state is handled like ERROR: loading stops, save is enabled and a connection
            // toast appears.
            BusyState.State.ERROR, null -> {
                searchFragment?.setLoading(false)
                saveButton?.isEnabled = true
                Toast.makeText(context, R.string.no_server_connect, Toast.LENGTH_LONG).show()
            }
            BusyState.State.IDLE -> {
                searchFragment?.setLoading(false)
                // Back to IDLE, save again depends only on whether the location is savable.
                saveButton?.isEnabled = viewModel.canSaveLocation()
            }
        }
    }

    /**
     * Only this tag is handled. The radius comes from an integer resource formatted as a distance
     * and is inserted into the text. The dialog is shown only while the counter allows it, with
     * the opt-out checkbox unchecked.
     */
    fun showPrivacyZoneAlert(tag: String) {
        if (tag == "private_zone_first_launch") {
            val localizedText = LocalizedText.create(requireContext(), R.string.alert_privacyZones_firstlaunch_text)
            val radius = OoiFormatter.create(requireContext()).unitFormatter()
                .formatDistance(resources.getInteger(R.integer.private_zone_radius).toDouble())
            val result = localizedText.arg(radius).build()
            if (settings?.shouldShow("private_zone_first_launch") == true) {
                showDialog(AlertDialogBuilder.builder()
                    .message(result)
                    .title(getString(R.string.alert_privacyZones_firstlaunch_title))
                    .cancelable(true)
                    .positiveButton(getString(R.string.ok))
                    .canceledOnTouchOutside(true)
                    .showCheckbox(true).checkboxText(getString(R.string.notShowAnymore))
                    .checked(false)
                    .build(), "private_zone_first_launch")
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            pickerType: PickerType = PickerType.POINT,
            point: ApiLocation? = null,
            id: String? = null,
            type: OoiType? = null,
            introductionAlertTag: String? = null
        ): GeometryPickerFragment {
            // Keys are stored only for non-null values, so readers see null for anything not
            // given. The location is stored only for POINT when a point is passed.
            val bundle = Bundle()
            bundle.putSerializable("picker_type", pickerType)
            if (pickerType == PickerType.POINT && point != null) {
                BundleUtils.put(bundle, "location", point)
            }
            if (id != null) {
                bundle.putString("ooi_id", id)
            }
            if (type != null) {
                bundle.putSerializable("ooi_type", type)
            }
            if (introductionAlertTag != null) {
                bundle.putString("introduction_alert_tag", introductionAlertTag)
            }
            val fragment = GeometryPickerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    interface GeometryPickedListener {
        /**
         * Called when the picked geometry is saved.
         *
         * @param picker The calling picker.
         * @param geometry The picked geometry.
         */
        fun onGeometryPicked(picker: GeometryPickerFragment, geometry: GeoJson)
    }
}
