/*
 * Runs an interactive route planner on a map screen. Map clicks, search picks, snippet action
 * buttons and segment dialogs all become calls on MidaLorViewModel, which holds the plan, undo and
 * redo history and the busy state. This fragment is its own Observer<Tour>: each emitted tour
 * makes onChanged rebuild map snippets, segments, the elevation profile, the menu and the enabled
 * state of the save and tracking buttons. The way-point list, search bar and suggestion child
 * fragments are created once in onCreateView and found again by tag after recreation. The
 * "use_shared_view_model_owner" argument decides whether the view model lives in the activity or
 * in this fragment, and it also changes how back, exit and navigation discard the plan.
 */
package com.zendelix.showcase.modules

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import dialogs.ActionDialogs
import app.categories.CategoryPickerFragment
import app.detail.CategoryTreeLiveData
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.edit.RoutingEngine
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.snippet.SegmentPointSnippetData
import com.zendelix.sdk.objects.ooi.snippet.SegmentSnippetData
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.SearchSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.parcelable.ooi.ApiLocationWrapper
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.framework.views.ToolsCardView
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.map.MapLayout
import com.zendelix.showcase.settings.LaunchCounter
import com.zendelix.showcase.trackrecorder.TrackRecorder
import tracking.TrackingState.TrackingStatus
import de.alpstein.alpregio.HochschwarzwaldAndroid.R as AppR
import dialogs.AlertDialogBuilder
import dimensions.DimensionUtils
import app.extensions.isFragmentUsable
import app.extensions.observeNonNull
import app.extensions.toApiLocation
import app.extensions.toLatLng
import com.mapbox.mapboxsdk.camera.CameraPosition
import features.NavigationFeature
import formatting.OoiFormatter
import app.comments.ui.DialogConfig
import location.LastLocationProvider
import app.viewmodel.BusyState
import mapdata.MapDataFactory
import mymap.BoundingBoxFactory
import app.navigation.LoginSource
import app.navigation.OoiNavigation
import repository.MapRepository
import search.SearchBarFragment
import search.SuggestFragment
import app.midalor.MidaLorOptionsFragment
import app.midalor.MidaLorOptionsMenu
import app.midalor.WayPointsFragment
import app.midalor.MidaLorViewModel
import binding.LayoutBinding
import utils.BackStackListener
import utils.VibrationUtils
import util.SnippetFactory
import utils.UiUtils
import waypoint.WaypointBottomSheet

/**
 * Allows the user to adjust a list of routable points and shows the resulting tour path.
 */
class MidaLorModuleFragment :
    MapListModuleFragment(),
    CategoryPickerFragment.Listener,
    WaypointBottomSheet.Listener,
    Observer<Tour>,
    SearchBarFragment.Listener,
    SuggestFragment.Listener,
    SuggestPickerFragment.Listener,
    ToolsCardView.ActionListener,
    WayPointsFragment.WayPointListener {

    /**
     * Obtained in onCreate from either the activity or this fragment, depending on
     * readSharedViewModelOwnerArg(); onCreateView already reads it for the magnet icon, so it must
     * be assigned before the view is built.
     */
    internal lateinit var viewModel: MidaLorViewModel
    /**
     * Created in onCreate and handed to the elevation profile view each time onChanged binds a
     * tour.
     */
    private lateinit var formatter: OoiFormatter

    /**
     * Created in onCreateView; it stays null before that, which is why the dialog results that
     * record "do not show again" choices use safe calls on it.
     */
    private var settings: LaunchCounter? = null
    /**
     * Either newly created in onCreateView or looked up by the tag "way_points_fragment" when the
     * search bar fragment was retained; its userVisibleHint marks whether the list is the visible
     * item on phones.
     */
    private var wayPointsFragment: WayPointsFragment? = null
    /**
     * Its presence under the tag "search_fragment" is how onCreateView tells a recreated child
     * fragment set from a fresh one.
     */
    private var searchFragment: SearchBarFragment? = null
    /**
     * Added hidden under the tag "suggest_fragment" and shown by the search bar OPEN action; while
     * it is visible the fragment is not top level on phones and the map tools fade out.
     */
    private var suggestFragment: SuggestFragment? = null

    /**
     * Found inside the app bar in onCreateView; only tablets inflate the planner menu into it and
     * route its clicks to onMenuItemClick.
     */
    private var toolbar: Toolbar? = null

    /**
     * Switches between the map and the list; it starts fully transparent and computeMapLayout
     * fades and offsets it.
     */
    private var mapListSwitch: FloatingActionButton? = null

    /**
     * Wraps the way-point list container; it skips the collapsed state, so on phones it is only
     * expanded or hidden, and on tablets it is locked expanded.
     */
    private var bottomSheet: BottomSheetBehavior<FrameLayout>? = null

    /**
     * Stays hidden until onChanged binds the first non-null tour and makes it visible.
     */
    private var elevationProfileView: OoiElevationProfileView? = null

    /**
     * Internal so that ElevationProfileCallback can fade it while the profile is touched; its
     * clickability also depends on its alpha and the busy state.
     */
    internal var toolsCard: ToolsCardView? = null

    /**
     * Bottom bar whose height is added to the map's bottom padding on phones and to the list
     * container's bottom padding by onRootLayout.
     */
    private var actionLayout: View? = null

    /**
     * Exactly one of these two containers is shown by onChanged: the help text while the tour has
     * no length, and the save and tracking buttons once it does.
     */
    private var actionHelpContainer: View? = null
    private var actionButtonContainer: View? = null
    private var helpText: TextView? = null
    private var saveButton: StandardButton? = null
    private var startTrackingButton: StandardButton? = null

    /**
     * Last tour received by onChanged, or null before the first one; runWithCommunityCheck, the
     * empty-entry search, navigation requests, save and zoomToContent all read it.
     */
    private var tour: Tour? = null

    /**
     * True only when this fragment switched the alerts overlay on itself, so onSaveInstanceState
     * can switch it off again; it survives configuration changes through the saved state.
     */
    private var autoEnabledAlertsLayer = false
    /**
     * Drives cacheKey; it defaults to true and is restored from the saved state, then updated on
     * every tour emission.
     */
    private var hasEmptyPlan = true

    /**
     * Dispatches dialog results by the tag each dialog was shown with; tags not handled here go to
     * the superclass.
     */
    override fun onDialogResult(fragment: AlertDialogBuilder, which: Int) {
        when (fragment.tag) {
            "exit_dialog" -> {
                fragment.dismiss()
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // With a shared, activity-scoped view model at top level, the plan is kept and
                    // the screen just navigates back; otherwise a shared plan is discarded before
                    // closing, while a fragment-scoped model goes away with the fragment.
                    if (isTopLevel() && readSharedViewModelOwnerArg()) {
                        navigator.navigateBack()
                    } else {
                        if (readSharedViewModelOwnerArg()) {
                            viewModel.discard()
                        }
                        closeModule()
                    }
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    onSaveRequested()
                }
            }
            "tour_planner_first_launch" -> {
                // The checkbox stores the key that onCreateView passes to shouldShow before it
                // offers the first-launch dialog.
                if (fragment.isChecked) {
                    settings?.markShown("tour_planner_first_launch_dialog")
                }
                fragment.dismiss()
            }
            "tour_planner_beeline_enabled" -> {
                if (fragment.isChecked) {
                    // Same key that onToolAction checks before showing the beeline dialog after
                    // snapping is switched off.
                    settings?.markShown("tour_planner_beeline_enable_dialog")
                }
                fragment.dismiss()
            }
            "tour_planner_login_barrier" -> {
                // Shown by onSaveRequested and onStartTrackingRequested for users who are not
                // logged in; only the positive button leads to the login screen.
                fragment.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    OoiNavigation.showLogin(this)
                }
            }
            "tour_planner_start_tracking" -> {
                // nothing to do
            }
            "tour_planner_segment_options" -> {
                // The payload set in onSegmentLongClick carries the segment id at index 0 and the
                // long-pressed point as JSON at index 1; a missing value or JSON that fails to
                // parse ends the handler without any action.
                fragment.dismiss()
                val segmentId = fragment.values?.getOrNull(0) ?: return
                val pointString = fragment.values?.getOrNull(1) ?: return
                val point = try {
                    // Written with the shared mapper in onSegmentLongClick and read back here with
                    // the validating mapper; any exception becomes null and the elvis returns.
                    ObjectMappers.getSharedValidatingMapper().readValue(pointString, ApiLocation::class.java)
                } catch (e: Exception) {
                    null
                } ?: return

                // which is the index of the chosen option
                when (which) {
                    // The indices follow the item array from onSegmentLongClick: a direct
                    // connection offers [insert, reroute], any other segment [insert, connect
                    // directly, reverse]. Index 0 searches with zero tolerance, so only a point
                    // exactly at the pressed location matches.
                    0 -> mapScope { interaction ->
                        val match = viewModel.findSegmentPoint(segmentId, point, 0.0)
                        if (match != null) {
                            if (match.segment().isDirectConnection()) {
                                // A direct connection gets the matched point inserted with
                                // identical from and to locations, so nothing is moved.
                                viewModel.insertSegmentPoint(segmentId, match.point(), match.point(), 0.0)
                            } else {
                                // Converts a 30 dp touch radius into meters at the point's
                                // latitude, e.g. 2.0 m per pixel times 90 px (30 dp at density 3)
                                // gives a 180 m tolerance for the split.
                                val tolerance = interaction.metersPerPixel(point.latitude) *
                                    DimensionUtils.dpToPx(requireContext(), 30F)
                                viewModel.splitSegment(segmentId, match.point(), tolerance)
                            }
                        }
                    }
                    // Index 1 is labelled reroute for a direct connection and connect directly
                    // otherwise; both reach changeSegmentRouting with the same 30 dp tolerance in
                    // meters.
                    1 -> mapScope { interaction ->
                        val tolerance = interaction.metersPerPixel(point.latitude) *
                            DimensionUtils.dpToPx(requireContext(), 30F)
                        viewModel.changeSegmentRouting(segmentId, point, tolerance)
                    }
                    // Index 2 only exists in the three-item list for segments that are not direct
                    // connections.
                    2 -> viewModel.reversePlan()
                }
            }
            "continue_editing_other_entry_dialog" -> {
                // Shown by onChanged when entry points arrive for a plan that already has
                // segments; the points travel in the dialog's arguments.
                fragment.dismiss()
                // Choosing the negative (new) button copies the points back into this fragment's
                // arguments and discards the plan, so a later onChanged call can read them again
                // and add them to an empty path; the positive button keeps the current plan and
                // the points are dropped.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    val startPoint = fragment.arguments?.getParcelable<ApiLocationWrapper>("start_point")?.value()
                    val endPoint = fragment.arguments?.getParcelable<ApiLocationWrapper>("end_point")?.value()
                    if (startPoint != null) {
                        arguments?.putParcelable("start_point", ApiLocationWrapper(startPoint))
                    }
                    if (endPoint != null) {
                        arguments?.putParcelable("end_point", ApiLocationWrapper(endPoint))
                    }
                    viewModel.discard()
                }
            }
            else -> super.onDialogResult(fragment, which)
        }
    }

    /**
     * On a phone showing the list, back first switches to the map and consumes the press.
     */
    override fun handleBackPress(): Boolean {
        if (!isTablet() && navigationSwitcher()?.currentItemId() == "item_list") {
            navigationSwitcher().selectItem("navigation_item_map", true)
            return true
        }

        // At top level with a shared model, only the superclass decides; otherwise the exit dialog
        // is the fallback, and it consumes the press only when the plan has changes.
        return if (isTopLevel() && readSharedViewModelOwnerArg()) {
            super.onBackPressed()
        } else {
            super.onBackPressed() || showExitDialogIfNeeded()
        }
    }

    /**
     * Closing a child, such as the category picker, pops one child back stack entry; nothing
     * happens when isFragmentUsable() is false.
     */
    override fun onChildFragmentClosed(fragment: BaseFragment) {
        if (!isFragmentUsable()) {
            return
        }
        childFragmentManager.popBackStack()
    }

    /**
     * Builds one button per action from viewModel.actionsFor(snippet), in that order, each wired
     * to the matching on*Click handler with the same snippet; it returns null when there are no
     * actions.
     */
    override fun buildSnippetActions(fragment: MapFragment, snippet: OoiSnippet): View? {
        val actions = viewModel.actionsFor(snippet)
        if (actions.isEmpty()) {
            return null
        }

        val context = requireContext()
        val layout = UiUtils.createSnippetActionBar(context)

        for (action in actions) {
            // A divider goes before every button except the first, so three actions produce two
            // dividers.
            if (layout.childCount > 0) {
                layout.addView(UiUtils.createSnippetActionDivider(context))
            }
            // The when is used as an expression over the enum, so it must cover every
            // SnippetAction constant; a new constant will not compile until it gets a button here.
            val view = when (action) {
                MidaLorViewModel.SnippetAction.AS_START_SEGMENT ->
                    UiUtils.createActionButton(context, R.string.midalor_start)
                        .apply { setOnClickListener { onStartSegmentClick(snippet) } }
                MidaLorViewModel.SnippetAction.AS_NEXT_SEGMENT ->
                    UiUtils.createActionButton(context, R.string.midalor_next)
                        .apply { setOnClickListener { onNextSegmentClick(snippet) } }
                MidaLorViewModel.SnippetAction.DELETE_SEGMENT ->
                    UiUtils.createActionButton(context, R.string.delete)
                        .apply { setOnClickListener { onDeleteSegmentClick(snippet) } }
                MidaLorViewModel.SnippetAction.SPLIT_SEGMENT ->
                    UiUtils.createActionButton(context, R.string.midalor_insert)
                        .apply { setOnClickListener { onSplitSegmentClick(snippet) } }
                MidaLorViewModel.SnippetAction.INSERT_SEGMENT_POINT ->
                    UiUtils.createActionButton(context, R.string.midalor_insert)
                        .apply { setOnClickListener { onInsertSegmentPointClick(snippet) } }
                MidaLorViewModel.SnippetAction.DELETE_SEGMENT_POINT ->
                    UiUtils.createActionButton(context, R.string.delete)
                        .apply { setOnClickListener { onDeleteSegmentPointClick(snippet) } }
                MidaLorViewModel.SnippetAction.CREATE_WAYPOINT ->
                    UiUtils.createActionButton(context, R.string.waypoint_create)
                        .apply { setOnClickListener { onCreateWaypointClick(snippet) } }
                MidaLorViewModel.SnippetAction.EDIT_WAYPOINT ->
                    UiUtils.createActionButton(context, R.string.edit)
                        .apply { setOnClickListener { onEditWaypointClick(snippet) } }
                MidaLorViewModel.SnippetAction.DELETE_WAYPOINT ->
                    UiUtils.createActionButton(context, R.string.delete)
                        .apply { setOnClickListener { onDeleteWaypointClick(snippet) } }
            }
            layout.addView(view)
        }

        return layout
    }

    /**
     * Starts from the superclass layout, adds the action layout height to the bottom padding and
     * disables map controls; as side effects it animates the FAB, the tools card and the action
     * layout to match the current state.
     */
    override fun computeMapLayout(): MapLayout {
        val context = context
        val builder = super.computeMapLayout().newBuilder()

        val mapExpanded = mapController()?.isExpanded() ?: false
        val contentHidden = isContentHidden()
        val hideFab = mapExpanded || isFabHidden()

        // Cancelling first stops an older animation from overriding the new targets; a hidden FAB
        // is faded out and reset to zero offset, a visible one is faded in and moved by
        // bottomOffset.
        mapListSwitch?.animate()?.let { animator ->
            animator.cancel()
            animator.alpha(if (hideFab) 0F else 1F)
                .translationY(if (hideFab) 0F else builder.bottomOffset(activity).toFloat())
        }

        // Tablets reserve no map padding for the action layout, so only phones add its dimension.
        val actionLayoutHeight = if (!isTablet()) {
            context?.resources?.getDimensionPixelSize(AppR.dimen.tour_planner_action_layout_height) ?: 0
        } else {
            0
        }

        // E.g. a superclass padding of 100 px and an action layout of 160 px give 260 px, unless
        // the content is hidden or the map is expanded, in which case it stays 100 px.
        builder.setBottomPadding(
            if (!contentHidden && !mapExpanded) builder.getBottomPadding() + actionLayoutHeight
            else builder.getBottomPadding()
        ).setControlsEnabled(false)

        // the map tools are hidden while suggestions are shown on top of the map
        val suggest: Fragment? = suggestFragment
        // Searching means the suggestion list is visible or the picker is on the child back stack;
        // the fragment manager is queried only while a context is attached.
        val searching = (suggest != null && !suggest.isHidden) ||
            (context != null && childFragmentManager.findFragmentByTag("suggest_picker_fragment") != null)

        val toolsAlpha: Float
        val toolsOffsetY: Float
        val toolsOffsetX: Float
        // With the map expanded the tools card is faded out at its resting position.
        if (mapController()?.isExpanded() == true) {
            toolsAlpha = 0F
            toolsOffsetY = 0F
            toolsOffsetX = 0F
        } else {
            toolsAlpha = if (!isContentHidden() && !searching) 1F else 0F
            // The card is moved up by the bottom padding plus, at top level, the status bar
            // height, e.g. 72 px status bar + 260 px padding gives a translationY of -332 px.
            toolsOffsetY = if (isTopLevel() && context != null) {
                DimensionUtils.getStatusBarHeight(context).toFloat() + builder.getBottomPadding()
            } else {
                builder.getBottomPadding().toFloat()
            }
            toolsOffsetX = builder.getHorizontalOffset() / 2F
        }

        // Clicks are allowed only when the card is fully shown and the view model is idle, the
        // same rule onChanged applies.
        toolsCard?.isClickable =
            toolsAlpha == 1F && viewModel.busyState().value == BusyState.State.IDLE

        toolsCard?.animate()?.cancel()
        toolsCard?.animate()
            ?.alpha(toolsAlpha)
            ?.translationX(toolsOffsetX)
            ?.translationY(-toolsOffsetY)
            ?.start()

        // When shown the action layout sits at zero or, at top level, moves up by the status bar
        // height; otherwise it slides down by its own measured height and fades out.
        actionLayout?.let { layout ->
            val translationY = if (!searching && !contentHidden && !mapExpanded) {
                if (isTopLevel() && context != null) -DimensionUtils.getStatusBarHeight(context).toFloat() else 0F
            } else {
                layout.measuredHeight.toFloat()
            }
            layout.animate()?.cancel()
            layout.animate()
                .alpha(if (contentHidden || mapExpanded) 0F else 1F)
                .translationY(translationY)
                ?.start()
        }

        return builder.build()
    }

    /**
     * Suggestions from the search bar list are only shown on the map; the SuggestPickerFragment
     * callbacks named *Picked are the ones that add points to the plan.
     */
    override fun onOoiSuggestionSelected(fragment: SuggestFragment, suggestion: OoiSuggestion) {
        searchFragment?.clearQuery()
        navigationSwitcher().selectItem("navigation_item_map", true)
        viewModel.showOoiSuggestion(suggestion)
    }

    /**
     * The picker was pushed by onSegmentSelected, so it is popped before the point is added, and
     * the add may wait for the login check.
     */
    override fun onLocationSuggestionPicked(fragment: SuggestPickerFragment, suggestion: LocationSuggestion) {
        if (!isFragmentUsable()) {
            return
        }
        childFragmentManager.popBackStack()
        runWithCommunityCheck {
            viewModel.addLocationSuggestion(suggestion)
        }
    }

    /**
     * Dragging a segment-point snippet inserts a routing point moved from the drag start to the
     * drop location within that snippet's tolerance; dragging any other snippet moves it by id.
     * The device vibrates in every case, even when the segment id is missing.
     */
    override fun onSnippetDragEnd(fragment: MapFragment, snippet: OoiSnippet, from: LatLng, to: LatLng) {
        if ((snippet as? OtherSnippet)?.data?.type == OtherSnippetData.Type.SEGMENT_POINT) {
            val segmentPointSnippetData = (snippet as? OtherSnippet)?.data as? SegmentPointSnippetData
            if (segmentPointSnippetData != null) {
                val segmentId = segmentPointSnippetData.segmentId
                if (segmentId != null) {
                    // The temporary segment-point snippet and its popup are removed before the
                    // insert so they don't stay at the old position.
                    mapScope {
                        mapContentViewModel().clearCustomSnippet()
                        dismissSnippetPopup()
                        viewModel.insertSegmentPoint(
                            segmentId,
                            from.toApiLocation(),
                            to.toApiLocation(),
                            segmentPointSnippetData.tolerance
                        )
                    }
                }
            }
        } else {
            viewModel.moveSnippet(snippet.id, to.toApiLocation())
        }

        VibrationUtils.vibrate(context)
    }

    override fun onCoordinateSuggestionSelected(fragment: SuggestFragment, suggestion: CoordinateSuggestion) {
        searchFragment?.clearQuery()
        navigationSwitcher().selectItem("navigation_item_map", true)
        viewModel.showCoordinateSuggestion(suggestion)
    }

    /**
     * Only an empty list entry (null snippet) opens the point search; selecting an existing entry
     * does nothing here.
     */
    override fun onSegmentSelected(wayPointFragment: WayPointsFragment, position: Int, snippet: OoiSnippet?) {
        if (!isFragmentUsable()) {
            return
        }

        if (snippet == null) {
            // an empty entry was selected, so a new point is searched
            val types = Suggestion.Type.values().toMutableSet()
            types.remove(Suggestion.Type.TOUR)
            types.remove(Suggestion.Type.SEARCH)
            types.remove(Suggestion.Type.REGION)

            // Suggestions are biased towards the last segment's point, falling back to the center
            // of the visible map when that point is missing or invalid.
            var searchLocation: ApiLocation? = tour?.path?.segments?.lastOrNull()?.meta?.point
            if (searchLocation?.isValid != true) {
                mapScope { interaction ->
                    searchLocation = interaction.boundingBox.center
                }
            }

            val builder = SuggestQuery.builder().types(types)
            val location = searchLocation
            // Without a valid location the query is built without any location bias.
            if (location != null && location.isValid) {
                builder.location(location.latitude, location.longitude)
            }

            // The tag and back stack name "suggest_picker_fragment" are what isTopLevel and
            // computeMapLayout look for, and the *Picked callbacks pop this entry.
            childFragmentManager.beginTransaction()
                .replace(
                    AppR.id.fragment_container_sub_module_start,
                    SuggestPickerFragment.newInstance(
                        builder.build(),
                        getString(R.string.search_placeholder),
                        false,
                        true
                    ),
                    "suggest_picker_fragment"
                )
                .addToBackStack("suggest_picker_fragment")
                .commit()
        }
    }

    /**
     * Clears the view model's selection as well, as onSnippetShown does.
     */
    override fun onSnippetHidden(fragment: MapFragment, snippet: OoiSnippet) {
        super.onSnippetHidden(fragment, snippet)
        viewModel.clearSelectedSnippet()
    }

    override fun onLocationSuggestionSelected(fragment: SuggestFragment, suggestion: LocationSuggestion) {
        searchFragment?.clearQuery()
        navigationSwitcher().selectItem("navigation_item_map", true)
        viewModel.showLocationSuggestion(suggestion)
    }

    override fun onCoordinateSuggestionPicked(fragment: SuggestPickerFragment, suggestion: CoordinateSuggestion) {
        if (!isFragmentUsable()) {
            return
        }
        childFragmentManager.popBackStack()
        runWithCommunityCheck {
            viewModel.addCoordinateSuggestion(suggestion)
        }
    }

    /**
     * After a restore the flag is read back; on a fresh start an alerts overlay that is off is
     * switched on once the lifecycle has reached CREATED, and the flag is set so
     * onSaveInstanceState can switch it off later.
     */
    override fun onCameraPositionRestoreCompleted(restored: Boolean, savedInstanceState: Bundle?) {
        super.onCameraPositionRestoreCompleted(restored, savedInstanceState)
        if (savedInstanceState != null && isRestoredState()) {
            autoEnabledAlertsLayer = savedInstanceState.getBoolean("auto_enabled_alerts_layer", false)
        } else {
            val repository = activity?.application?.let { MapRepository.getInstance(it) }
            if (repository != null && !repository.isAlertsLayerEnabled()) {
                autoEnabledAlertsLayer = true
                lifecycleScope.launchWhenCreated {
                    mapScope { interaction ->
                        interaction.setOverlayEnabled(BaseMapOverlay.Name.ALERTS, true)
                    }
                }
            }
        }
    }

    /**
     * Returns true when the plan has changes and the yes/no/cancel dialog is shown, letting
     * callers treat the back or close action as handled; false means nothing blocks closing.
     */
    fun showExitDialogIfNeeded(): Boolean {
        return if (viewModel.hasChanges()) {
            showDialog(
                AlertDialogBuilder.builder()
                    .message(resources.getString(R.string.alert_closing_routeplanner_text))
                    .positiveButton(getString(R.string.yes))
                    .negativeButton(getString(R.string.no))
                    .neutralButton(getString(R.string.cancel))
                    .build(),
                "exit_dialog"
            )
            true
        } else {
            false
        }
    }

    /**
     * Option labels depend on whether the segment is a direct connection; the handling by index is
     * in onDialogResult under "tour_planner_segment_options".
     */
    override fun onSegmentLongClick(fragment: MapFragment, segment: Segment, point: LatLng) {
        VibrationUtils.vibrate(requireContext())

        val options = if (segment.isDirectConnection()) {
            arrayOf(
                getString(R.string.midalor_insert),
                getString(R.string.midalor_reroute)
            )
        } else {
            arrayOf(
                getString(R.string.midalor_insert),
                getString(R.string.midalor_connect_directly),
                getString(R.string.midalor_list_reverse)
            )
        }

        // The segment id and point travel as the dialog's string payload, so the result handler
        // needs no fields on this fragment.
        val segmentId = segment.id
        val pointString = ObjectMappers.getSharedMapper().writeValueAsString(point.toApiLocation())

        val builder = AlertDialogBuilder.builder()
            .title(getString(R.string.options))
            .items(options)
        // asList(true) shows the options as a list, and the chosen item's index arrives as which
        // in onDialogResult.
        showDialog(
            builder.payload(arrayOf(segmentId, pointString)).asList(true).build(),
            "tour_planner_segment_options"
        )
    }

    /**
     * On phones the fragment is not top level while the suggestion list or the picker is open, so
     * back and the menu action close the search first; tablets ignore the search state.
     */
    override fun isTopLevel(): Boolean {
        val suggest: Fragment? = suggestFragment
        val searching = (suggest != null && !suggest.isHidden) ||
            (isFragmentUsable() && childFragmentManager.findFragmentByTag("suggest_picker_fragment") != null)
        return super.isTopLevel() && (isTablet() || !searching)
    }

    /**
     * The tag is the ToolAction name given in onCreateView; an unknown tag maps to null, and then
     * only the custom snippet and popup are cleared.
     */
    override fun onToolAction(tag: String) {
        if (!isFragmentUsable()) {
            return
        }

        mapContentViewModel().clearCustomSnippet()
        dismissSnippetPopup()

        when (ToolAction.fromName(tag)) {
            ToolAction.SELECT_CATEGORY -> {
                // The picker preselects the tour's current category, and its result comes back
                // through onCategoriesSelected.
                val categoryPicker = CategoryPickerFragment.newBuilder()
                    .title(resources.getString(R.string.categories))
                    .selectedIds(CollectionUtils.wrapInSet(tour?.category?.id))
                    .options(true, true)
                    .treeType(CategoryTreeLiveData.CategoryTreeType.ROUTING_TOUR_TREE)
                    .build()

                // Added without a back stack name; onChildFragmentClosed pops it again.
                childFragmentManager.beginTransaction()
                    .replace(AppR.id.fragment_container_sub_module, categoryPicker)
                    .addToBackStack(null)
                    .commit()
            }
            ToolAction.UNDO -> viewModel.undo()
            ToolAction.REDO -> viewModel.redo()
            // After toggling, the magnet icon shows the new snapping state; switching snapping off
            // shows the beeline dialog unless it was suppressed, including when onCategoryChanged
            // triggers the toggle.
            ToolAction.TOGGLE_ROUTING_ENGINE -> {
                viewModel.toggleRoutingEngine()
                val view = toolsCard?.findActionView(tag) as? ImageView
                if (view != null) {
                    val snappingEnabled = viewModel.isSnappingEnabled()
                    view.setImageResource(
                        if (snappingEnabled) AppR.drawable.ic_magnet_white else AppR.drawable.ic_magnet_off_white
                    )
                    if (!snappingEnabled && settings?.shouldShow("tour_planner_beeline_enable_dialog") == true) {
                        val builder = AlertDialogBuilder.builder()
                            .title(resources.getString(R.string.alert_routeplanner_snap_head))
                            .message(resources.getString(R.string.alert_routeplanner_snap_text))
                            .positiveButton(resources.getString(R.string.ok))
                            .cancelable(true)
                            .canceledOnTouchOutside(true)
                            .showCheckbox(true)
                        showDialog(
                            builder.checkboxText(resources.getString(R.string.notShowAnymore)).build(),
                            "tour_planner_beeline_enabled"
                        )
                    }
                }
            }
            null -> Unit
        }
    }

    /**
     * Actions are ignored while the fragment is not usable.
     */
    override fun onSearchBarAction(fragment: SearchBarFragment, action: SearchBarFragment.Action) {
        if (!isFragmentUsable()) {
            return
        }
        when (action) {
            SearchBarFragment.Action.MENU -> {
                // At top level the menu button opens the drawer; otherwise it closes the module
                // when there is no child back stack and no exit dialog is needed, and in the
                // remaining cases pops the whole child back stack, which has nothing to pop when
                // the exit dialog was just shown.
                if (isTopLevel()) {
                    toolbarController()?.openDrawer()
                } else if (childFragmentManager.backStackEntryCount == 0 && !showExitDialogIfNeeded()) {
                    closeModule()
                } else {
                    childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
            // The suggestion list is cleared only when it opens with an empty back stack, then
            // shown and pushed as "suggest_fragment", the entry the BackStackListener watches.
            SearchBarFragment.Action.OPEN -> {
                suggestFragment?.let { suggest ->
                    if (childFragmentManager.backStackEntryCount == 0) {
                        suggest.clear()
                    }
                    childFragmentManager.beginTransaction()
                        .show(suggest)
                        .addToBackStack("suggest_fragment")
                        .commit()
                }
            }
            SearchBarFragment.Action.CLOSE -> hideFragment(suggestFragment, "suggest_fragment")
            else -> Unit
        }
    }

    /**
     * While the view model is busy the click is refused by returning false; otherwise it adds a
     * point, possibly after the login check.
     */
    override fun onMapClick(fragment: MapFragment, point: LatLng): Boolean {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return false
        }
        VibrationUtils.vibrate(context)
        runWithCommunityCheck {
            viewModel.addPoint(point.toApiLocation())
        }
        return true
    }

    override fun onOoiSuggestionPicked(fragment: SuggestPickerFragment, suggestion: OoiSuggestion) {
        if (!isFragmentUsable()) {
            return
        }
        childFragmentManager.popBackStack()
        runWithCommunityCheck {
            viewModel.addOoiSuggestion(suggestion)
        }
    }

    /**
     * Segments with fewer than two joined coordinates are ignored; otherwise the nearest point
     * within a 30 dp tolerance in meters becomes a selected segment-point snippet, whose popup
     * buttons come from buildSnippetActions.
     */
    override fun onSegmentClick(fragment: MapFragment, segment: Segment, point: LatLng) {
        val coordinates = segment.main?.joinedCoordinates()
        if (coordinates != null && coordinates.size >= 2) {
            mapScope { interaction ->
                val tolerance = interaction.metersPerPixel(point.latitude) *
                    DimensionUtils.dpToPx(requireContext(), 30F)
                val match = viewModel.findSegmentPoint(segment.id, point.toApiLocation(), tolerance)
                if (match != null) {
                    val snippet = SnippetFactory.segmentPointSnippet(requireContext(), match)
                    mapContentViewModel().selectSnippet(snippet)
                }
            }
        }
    }

    /**
     * Runs [function] directly, or after a login check for branded communities once the plan has
     * at least two segments.
     */
    fun runWithCommunityCheck(function: () -> Unit) {
        // With no tour the count is 0; e.g. a plan of one segment runs the function at once, while
        // two or more segments in a branded community wait for requireLogin, and a refusal opens
        // the login screen instead.
        val segmentCount = tour?.path?.segments?.size ?: 0
        if (segmentCount >= 2 && resources.getBoolean(R.bool.community__branded_community)) {
            ActionDialogs.requireLogin(this) { loggedIn ->
                if (loggedIn) {
                    function()
                } else {
                    OoiNavigation.showLogin(this)
                }
            }
        } else {
            function()
        }
    }

    /**
     * Only the first selected tree is used; an empty list changes nothing.
     */
    override fun onCategoriesSelected(selectedCategories: List<CategoryTree>) {
        selectedCategories.firstOrNull()?.let { tree ->
            viewModel.setCategory(tree)
        }
    }

    /**
     * Wires fragment result listeners and LiveData observers to the view lifecycle; loadTour uses
     * the ooi id, template id and share token from the arguments, and its result drives onChanged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A location picked for the plan is added as a point, while one picked for the map is only
        // shown; missing or invalid locations are ignored in both.
        parentFragmentManager.setFragmentResultListener(
            "selected_location_for_segment",
            safeViewLifecycleOwner
        ) { _, bundle ->
            val apiLocation = BundleUtils.getApiLocation(bundle, "location")
            if (apiLocation != null && apiLocation.isValid) {
                runWithCommunityCheck {
                    viewModel.addPoint(apiLocation)
                }
            }
        }

        parentFragmentManager.setFragmentResultListener(
            "selected_location_for_map",
            safeViewLifecycleOwner
        ) { _, bundle ->
            val apiLocation = BundleUtils.getApiLocation(bundle, "location")
            if (apiLocation != null && apiLocation.isValid) {
                viewModel.showLocation(apiLocation)
            }
        }

        viewModel.busyState().observe(safeViewLifecycleOwner) { state ->
            onBusyStateChanged(state)
        }

        viewModel.selectedCategory().observe(safeViewLifecycleOwner) { category ->
            onCategoryChanged(category)
        }

        viewModel.loadTour(
            arguments?.getString("ooi_id"),
            arguments?.getString("template_tour_id"),
            arguments?.getString("template_tour_share_token")
        ).observe(safeViewLifecycleOwner, this)

        // On phones, when no list fragment exists or it is marked visible, a camera request only
        // calls updateMapInteraction(true) on the list; otherwise a bounding box takes precedence
        // over a single location.
        viewModel.cameraRequests().observe(safeViewLifecycleOwner) { request ->
            mapScope { interaction ->
                if (!isTablet()) {
                    val segmentsFragment: Fragment? = wayPointsFragment
                    if (segmentsFragment == null || segmentsFragment.userVisibleHint) {
                        wayPointsFragment?.updateMapInteraction(true)
                        return@mapScope
                    }
                }
                val boundingBox = request?.boundingBox()
                if (boundingBox != null) {
                    interaction.zoomTo(boundingBox, true)
                } else {
                    val location = request?.location()
                    if (location != null) {
                        interaction.moveCamera(CameraPosition.Builder().target(location.toLatLng()).build(), true, null)
                    }
                }
            }
        }

        viewModel.navigationRequests().observe(safeViewLifecycleOwner) { request ->
            onNavigationRequest(request)
        }

        viewModel.events().observe(safeViewLifecycleOwner) { event ->
            onRoutingEvent(event)
        }
    }

    /**
     * IDLE enables save and tracking only with changes or a saved tour and makes tools clickable
     * only when fully shown; BUSY disables all three; ERROR or null re-enables both buttons but
     * leaves the tools unclickable.
     */
    private fun onBusyStateChanged(state: BusyState.State?) {
        when (state) {
            BusyState.State.IDLE -> {
                searchFragment?.setLoading(false)
                saveButton?.isEnabled = viewModel.hasChanges() || viewModel.hasSavedTour()
                startTrackingButton?.isEnabled = viewModel.hasChanges() || viewModel.hasSavedTour()
                toolsCard?.isClickable = toolsCard?.alpha == 1F
            }
            BusyState.State.BUSY -> {
                searchFragment?.setLoading(true)
                saveButton?.isEnabled = false
                startTrackingButton?.isEnabled = false
                toolsCard?.isClickable = false
            }
            BusyState.State.ERROR, null -> {
                searchFragment?.setLoading(false)
                saveButton?.isEnabled = true
                startTrackingButton?.isEnabled = true
                toolsCard?.isClickable = false
            }
        }
    }

    /**
     * A routing category with the manual engine needs snapping off, any other tree needs it on;
     * onToolAction toggles only when the current state differs, e.g. manual category with snapping
     * on gives exactly one toggle. The tree is then stored in MapRepository.
     */
    private fun onCategoryChanged(category: Category?) {
        val tree = category as? CategoryTree
        if (tree != null) {
            val manualRouting = tree.routing?.categoryName != null &&
                tree.routing?.routingEngine?.name == RoutingEngine.MANUAL.name
            if (manualRouting) {
                if (viewModel.isSnappingEnabled()) {
                    onToolAction("TOGGLE_ROUTING_ENGINE")
                }
            } else if (!viewModel.isSnappingEnabled()) {
                onToolAction("TOGGLE_ROUTING_ENGINE")
            }
            MapRepository.getInstance(requireActivity().application).setMidaLorCategory(tree)
        }

        // The category icon replaces the SELECT_CATEGORY image; with no icon id or no image view
        // the method stops here.
        val iconId = category?.icon?.id ?: return
        val view = toolsCard?.findActionView("SELECT_CATEGORY") as? ImageView ?: return

        OAGlide.with(this)
            .load(OAImage.builder(iconId).build())
            .into(object : CustomTarget<Drawable>() {
                // The loaded drawable is set directly; onLoadCleared leaves the last image in
                // place.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    view.setImageDrawable(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * Every request needing the tour does nothing while no tour has been received; a module that
     * is not top level is closed before the next screen opens.
     */
    private fun onNavigationRequest(request: MidaLorViewModel.NavigationRequest?) {
        when (request) {
            MidaLorViewModel.NavigationRequest.EDIT_TOUR -> {
                val tour = this.tour
                if (tour != null) {
                    if (!isTopLevel()) {
                        closeModule()
                    }
                    navigator.openFragment(
                        EditTourModuleFragment.newInstance(
                            tour.id,
                            EditTourModuleFragment.Origin.TOUR_PLANNER,
                            tour.title
                        ),
                        null
                    )
                }
            }
            MidaLorViewModel.NavigationRequest.NAVIGATION,
            MidaLorViewModel.NavigationRequest.NAVIGATION_DISCARD,
            MidaLorViewModel.NavigationRequest.USE_AS_TEMPLATE,
            MidaLorViewModel.NavigationRequest.USE_AS_TEMPLATE_DISCARD -> {
                val tour = this.tour
                if (tour != null) {
                    if (!isTopLevel()) {
                        closeModule()
                    }
                    // Navigation mode needs both the feature flag and a NAVIGATION request; a
                    // NAVIGATION request with the feature off starts a template recording instead.
                    val mode = if (NavigationFeature.isEnabled(requireContext()) &&
                        (request == MidaLorViewModel.NavigationRequest.NAVIGATION ||
                            request == MidaLorViewModel.NavigationRequest.NAVIGATION_DISCARD)
                    ) {
                        TrackRecorder.Mode.NAVIGATION
                    } else {
                        TrackRecorder.Mode.TEMPLATE
                    }
                    // The _DISCARD variants pass discard = true to the track recorder.
                    val discard = request == MidaLorViewModel.NavigationRequest.NAVIGATION_DISCARD ||
                        request == MidaLorViewModel.NavigationRequest.USE_AS_TEMPLATE_DISCARD

                    val trackRecorderFragment = TrackRecorderFragment.newInstance(
                        requireContext(),
                        mode,
                        tour.id,
                        tour.title,
                        discard = discard,
                        autoStart = true
                    )

                    // A shared, activity-scoped plan is cleared here before leaving.
                    if (readSharedViewModelOwnerArg()) {
                        viewModel.discard()
                    }

                    // The recorder's arguments travel in an Intent; the fragment is opened
                    // directly only when selectLoginSource returns false.
                    val intent = Intent()
                    trackRecorderFragment.arguments?.let { intent.putExtras(it) }
                    if (!navigator.selectLoginSource(LoginSource.TRACK_RECORDER, intent)) {
                        navigator.openFragment(trackRecorderFragment, null)
                    }
                }
            }
            MidaLorViewModel.NavigationRequest.CLOSE -> closeModule()
            null -> Unit
        }
    }

    /**
     * Routing errors become long toasts; the GPX import progress dialog tagged
     * "gpx_import_progress_dialog" is dismissed by the finish event and by every import error.
     */
    private fun onRoutingEvent(event: MidaLorViewModel.RoutingEvent?) {
        when (event) {
            MidaLorViewModel.RoutingEvent.ROUTING_ERROR_UNREACHABLE ->
                Toast.makeText(context, R.string.routing_error_unreachable, Toast.LENGTH_LONG).show()
            MidaLorViewModel.RoutingEvent.ROUTING_ERROR_OUT_OF_NETWORK ->
                Toast.makeText(context, R.string.routing_error_out_of_network, Toast.LENGTH_LONG).show()
            MidaLorViewModel.RoutingEvent.ROUTING_ERROR_NO_NETWORK ->
                Toast.makeText(context, R.string.alert_routeplanner_noconnection_text, Toast.LENGTH_LONG).show()
            MidaLorViewModel.RoutingEvent.ROUTING_ERROR_UNKNOWN ->
                Toast.makeText(context, R.string.routing_error_unknown, Toast.LENGTH_LONG).show()
            MidaLorViewModel.RoutingEvent.GPX_IMPORT_STARTED ->
                showDialog(
                    AlertDialogBuilder.builder()
                        .progress(true)
                        .message(getString(R.string.alert_gpx_is_being_imported))
                        .build(),
                    "gpx_import_progress_dialog"
                )
            MidaLorViewModel.RoutingEvent.GPX_IMPORT_FINISHED -> dismissDialogFragment("gpx_import_progress_dialog")
            MidaLorViewModel.RoutingEvent.GPX_IMPORT_ERROR_NOT_LOGGED_IN -> {
                dismissDialogFragment("gpx_import_progress_dialog")
                OoiNavigation.showLogin(this)
                Toast.makeText(requireContext(), R.string.community_not_logged_in, Toast.LENGTH_LONG).show()
            }
            MidaLorViewModel.RoutingEvent.GPX_IMPORT_ERROR_INVALID_FILE -> {
                dismissDialogFragment("gpx_import_progress_dialog")
                Toast.makeText(requireContext(), R.string.error_file_not_loaded, Toast.LENGTH_LONG).show()
            }
            MidaLorViewModel.RoutingEvent.GPX_IMPORT_ERROR_NO_NETWORK -> {
                dismissDialogFragment("gpx_import_progress_dialog")
                Toast.makeText(requireContext(), R.string.no_internet_connect, Toast.LENGTH_LONG).show()
            }
            MidaLorViewModel.RoutingEvent.GPX_IMPORT_ERROR_UNKNOWN -> {
                dismissDialogFragment("gpx_import_progress_dialog")
                Toast.makeText(requireContext(), R.string.alert_gpx_import_failed, Toast.LENGTH_LONG).show()
            }
            null -> Unit
        }
    }

    /**
     * Marks the planner active in MapRepository, which onDestroy undoes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MapRepository.getInstance(requireActivity().application).setMidaLorActive(true)

        // Entries nested under "intent_data" are lifted into the arguments before any of them,
        // including the view model owner flag, is read.
        val intentData = arguments?.getBundle("intent_data")
        if (intentData != null) {
            arguments?.putAll(intentData)
            arguments?.remove("intent_data")
        }

        // A shared owner lets the activity keep the plan after this fragment is gone; otherwise
        // the model lives and dies with the fragment.
        val owner: ViewModelStoreOwner = if (readSharedViewModelOwnerArg()) requireActivity() else this
        viewModel = ViewModelProvider(owner).get(MidaLorViewModel::class.java)

        formatter = OoiFormatter.create(requireContext())

        // Missing state defaults to an empty plan.
        hasEmptyPlan = savedInstanceState?.getBoolean("state_has_empty_plan", true) ?: true

        // The search bar shows its back arrow whenever the fragment is not top level.
        childFragmentManager.addOnBackStackChangedListener {
            searchFragment?.setBackVisible(!isTopLevel())
        }

        // The feature impression is tracked only for a fresh start, not after recreation.
        if (!isRestoredState()) {
            AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.PLAN)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = LayoutBinding.inflate(AppR.layout.fragment_tour_planner_module, inflater, container)

        toolbar = layout.findView<View>(AppR.id.app_bar_end).findViewById(AppR.id.toolbar)

        val profileView: OoiElevationProfileView? = layout.findView(AppR.id.elevation_profile_view)
        elevationProfileView = profileView
        // Simplification is turned off for the profile view.
        profileView?.setSimplificationEnabled(false)
        elevationProfileView?.addListener(ElevationProfileCallback(this))

        val fab: FloatingActionButton? = layout.findView(AppR.id.fab_map_list_switch)
        mapListSwitch = fab
        // The FAB starts invisible; computeMapLayout fades it in.
        fab?.alpha = 0F

        val tools: ToolsCardView? = layout.findView(AppR.id.tools_card_view)
        toolsCard = tools
        // Each tag is a ToolAction name so fromName can map clicks back; the magnet icon is chosen
        // from the current snapping state.
        tools?.addAction(AppR.drawable.ic_tour_planner_default_category, "SELECT_CATEGORY", true)
        toolsCard?.addAction(AppR.drawable.ic_undo_white_24dp, "UNDO")
        toolsCard?.addAction(AppR.drawable.ic_redo_white_24dp, "REDO")
        toolsCard?.addAction(
            if (viewModel.isSnappingEnabled()) AppR.drawable.ic_magnet_white else AppR.drawable.ic_magnet_off_white,
            "TOGGLE_ROUTING_ENGINE"
        )
        toolsCard?.setActionListener(this)
        toolsCard?.isClickable = true

        actionLayout = layout.findView(AppR.id.action_layout)
        val helpContainer: View? = layout.findView(AppR.id.action_layout_help_container)
        actionHelpContainer = helpContainer
        helpContainer?.isSelected = true
        helpText = layout.findView(AppR.id.action_layout_help_text)
        actionButtonContainer = layout.findView(AppR.id.action_layout_button_container)

        val save: StandardButton? = layout.findView(AppR.id.button_save)
        saveButton = save
        save?.setOnClickListener { onSaveRequested() }

        val startTracking: StandardButton? = layout.findView(AppR.id.button_start_tracking)
        startTrackingButton = startTracking
        // The tracking button exists only with a shared view model and the track recorder enabled;
        // with navigation enabled it is labelled as starting navigation.
        startTracking?.visibility =
            if (readSharedViewModelOwnerArg() && resources.getBoolean(R.bool.track_recorder__enabled)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        startTrackingButton?.setOnClickListener { onStartTrackingRequested() }

        if (NavigationFeature.isEnabled(requireContext())) {
            startTrackingButton?.setText(R.string.routeplanner_startnav)
        }

        // A retained search bar means the child fragments survived recreation and are only looked
        // up again; otherwise all three are created.
        val retainedSearchFragment = childFragmentManager.findFragmentByTag("search_fragment") as? SearchBarFragment
        searchFragment = retainedSearchFragment

        if (retainedSearchFragment == null) {
            wayPointsFragment = WayPointsFragment.newInstance(
                arguments?.getString("ooi_id"),
                readSharedViewModelOwnerArg()
            )

            // The search bar's list offers everything except tours and free-text searches.
            val types = Suggestion.Type.values().toMutableSet()
            types.remove(Suggestion.Type.TOUR)
            types.remove(Suggestion.Type.SEARCH)

            suggestFragment = SuggestFragment.newInstance(
                SuggestQuery.builder().types(types).build(),
                false,
                true,
                false
            )

            val search = SearchBarFragment.newInstance(
                getString(R.string.search_placeholder),
                null,
                !isEmbedded(),
                true,
                false
            )
            searchFragment = search

            val segments = wayPointsFragment
            val suggest = suggestFragment
            // All three children go in one transaction with the suggestion list hidden; nothing is
            // added when the fragment is not usable.
            if (segments != null && search != null && suggest != null && isFragmentUsable()) {
                childFragmentManager.beginTransaction()
                    .add(AppR.id.fragment_container_way_point_list, segments, "way_points_fragment")
                    .add(AppR.id.fragment_container_app_bar_start, search, "search_fragment")
                    .add(AppR.id.fragment_container_suggest, suggest, "suggest_fragment")
                    .hide(suggest)
                    .commitAllowingStateLoss()
            }
        } else {
            // The casts throw if either tag is missing, so the three children must always be added
            // together.
            suggestFragment = childFragmentManager.findFragmentByTag("suggest_fragment") as SuggestFragment
            wayPointsFragment =
                childFragmentManager.findFragmentByTag("way_points_fragment") as WayPointsFragment
        }

        // Watches the "suggest_fragment" entry: every change updates the toolbar, and when
        // fromCount is 0 the query is cleared and the keyboard hidden.
        childFragmentManager.addOnBackStackChangedListener(object : BackStackListener(this) {
            override fun onBackStackChanged(fromTag: String?, toTag: String?, fromCount: Int, toCount: Int) {
                toolbarController()?.update()

                if (fromCount == 0) {
                    searchFragment?.clearQuery()
                    searchFragment?.hideKeyboard()
                }
            }
        }.watch("suggest_fragment"))

        // Skipping the collapsed state leaves the sheet expanded or hidden; hiding it switches the
        // navigation to the map.
        bottomSheet = BottomSheetBehavior.from(layout.findView<FrameLayout>(AppR.id.fragment_container_way_point_list))
        bottomSheet?.setSkipCollapsed(true)
        bottomSheet?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    navigationSwitcher()?.selectItem("navigation_item_map", true)
                }
            }
        })

        // On tablets the sheet cannot be hidden, starts expanded and gets a peek height equal to
        // the display height.
        if (isTablet()) {
            bottomSheet?.setHideable(false)
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheet?.setPeekHeight(context?.resources?.displayMetrics?.heightPixels ?: 0)
        } else {
            bottomSheet?.setHideable(true)
        }

        setNavigationItemListener { itemId, _, _ ->
            onNavigationItemChanged(itemId)
        }

        val applicationContext = requireActivity().applicationContext
        val settings = LaunchCounter(applicationContext)
        this.settings = settings

        // The first-launch hint appears only on a fresh creation and only while LaunchCounter
        // still allows it.
        if (savedInstanceState == null && settings.shouldShow("tour_planner_first_launch_dialog")) {
            val builder = AlertDialogBuilder.builder()
                .title(resources.getString(R.string.alert_routeplanner_firstlaunch_head))
                .message(resources.getString(R.string.alert_routeplanner_firstlaunch_text))
                .positiveButton(resources.getString(R.string.ok))
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .showCheckbox(true)
            showDialog(builder.checkboxText(resources.getString(R.string.notShowAnymore)).build(), "tour_planner_first_launch")
        }

        // Runs after every layout pass so the list padding follows the action layout's measured
        // height.
        layout.root.viewTreeObserver.addOnGlobalLayoutListener {
            onRootLayout(layout)
        }

        // The argument is removed only when the exit dialog was actually shown.
        if (arguments?.getBoolean("show_exit_dialog", false) == true && showExitDialogIfNeeded()) {
            arguments?.remove("show_exit_dialog")
        }

        // For 3D flight creation an untagged, non-cancelable progress dialog is shown; onChanged
        // then saves instead of rendering.
        if (arguments?.getBoolean("for_3d_flight_creation") == true) {
            showDialog(
                AlertDialogBuilder.builder()
                    .progress(true)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .build(),
                null
            )
        }

        setListContainer(layout.findView(AppR.id.fragment_container_list))

        return layout.root
    }

    /**
     * Keeps the bottom of the list container clear of the action layout.
     */
    private fun onRootLayout(layout: LayoutBinding) {
        // setPadding requests another layout, so writing only when the value differs stops the
        // global layout listener from looping; e.g. a 160 px action layout gives the list 160 px
        // of bottom padding.
        val list: View = layout.findView(AppR.id.fragment_container_list) ?: return
        val actionLayoutHeight = actionLayout?.measuredHeight ?: 0
        if (list.paddingBottom != actionLayoutHeight) {
            list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, actionLayoutHeight)
        }
    }

    /**
     * Only phones react: the list item expands the sheet, marks the list visible, shows list help
     * with an info icon that opens the help page and hides the tools; any other item reverses
     * this.
     */
    private fun onNavigationItemChanged(itemId: String?) {
        if (!isFragmentUsable()) {
            return
        }
        if (isTablet()) {
            return
        }

        if (itemId == "item_list") {
            val segmentsFragment: Fragment? = wayPointsFragment
            if (segmentsFragment != null && !segmentsFragment.userVisibleHint) {
                wayPointsFragment?.userVisibleHint = true
            }
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            helpText?.let { text ->
                text.setText(R.string.midalor_help_label_list)
                text.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(requireContext(), AppR.drawable.ic_info_white_24dp),
                    null
                )
                text.setOnClickListener {
                    OoiNavigation.openPage(this, DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.ROUTE_PLANNER))
                }
            }
            toolsCard?.visibility = View.GONE
        } else {
            val segmentsFragment: Fragment? = wayPointsFragment
            if (segmentsFragment != null && segmentsFragment.userVisibleHint) {
                wayPointsFragment?.userVisibleHint = false
            }
            bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            // The map help text is reset only when it differs, which also clears the icon and
            // click listener.
            if (helpText?.text != getString(R.string.midalor_help_label_map)) {
                helpText?.let { text ->
                    text.setText(R.string.midalor_help_label_map)
                    text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    text.setOnClickListener(null)
                }
            }
            toolsCard?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        activity?.let {
            // This pairs with setMidaLorActive(true) in onCreate.
            MapRepository.getInstance(it.application).setMidaLorActive(false)
        }
        super.onDestroy()
    }

    /**
     * Tablets route toolbar menu clicks here; it returns false for items it does not handle.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            AppR.id.button_import_gpx_track -> wayPointsFragment?.importGpx()
            AppR.id.button_routing_options -> {
                // Tablets open routing options as a popup anchored on the menu view, phones as a
                // full fragment.
                if (isTablet()) {
                    val view = toolbar?.findViewById<View>(AppR.id.tour_planner_menu)
                    if (view != null) {
                        MidaLorOptionsMenu(requireContext(), view).getPopupMenu().show()
                    }
                } else {
                    navigator.openFragment(MidaLorOptionsFragment.newInstance(), null)
                }
            }
            AppR.id.tour_planner_reset -> {
                // Reset also removes the elevation profile marker from the map.
                viewModel.resetPlan()
                mapScope { interaction ->
                    interaction.removeMarker("elevation_profile_marker")
                }
            }
            AppR.id.tour_planner_reverse -> viewModel.reversePlan()
            else -> return false
        }
        return true
    }

    /**
     * Both flags are saved first; an alerts overlay this fragment enabled is switched off unless
     * the activity is only changing configuration, and the saved flag stays true either way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("state_has_empty_plan", hasEmptyPlan)
        outState.putBoolean("auto_enabled_alerts_layer", autoEnabledAlertsLayer)

        val repository = MapRepository.getInstance(requireActivity().application)
        if (autoEnabledAlertsLayer && repository.isAlertsLayerEnabled()) {
            // the automatically enabled alerts layer is switched off again unless only the configuration changes
            if (activity?.isChangingConfigurations == false) {
                mapController()?.runWhenLoaded { interaction ->
                    interaction.setOverlayEnabled(BaseMapOverlay.Name.ALERTS, false)
                }
            }
        }
    }

    /**
     * When tinting applies, the FAB is dark over satellite imagery and white otherwise.
     */
    override fun onMapTypeChanged(satellite: Boolean) {
        super.onMapTypeChanged(satellite)

        if (!UiUtils.shouldTintFab(requireContext())) {
            return
        }

        mapListSwitch?.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            if (satellite) AppR.color.oa_gray_3f else R.color.oa_white
        )
    }

    /**
     * The ids "item_list" and "navigation_item_map" are the ones every selectItem and
     * currentItemId check in this fragment uses.
     */
    override fun createNavigationSwitcher(): MapListModuleFragment.NavigationSwitcher {
        val listItem = MapListModuleFragment.NavigationItem(R.string.list, AppR.drawable.ic_listing_abc, "item_list")
        val mapItem = MapListModuleFragment.NavigationItem(R.string.map, AppR.drawable.ic_map, "navigation_item_map")
        return MapListModuleFragment.FabNavigationSwitcher(mapListSwitch, mapItem, listItem)
    }

    override fun onSnippetShown(fragment: MapFragment, snippet: OoiSnippet, longClick: Boolean) {
        super.onSnippetShown(fragment, snippet, longClick)
        viewModel.clearSelectedSnippet()
    }

    override fun onChanged(tour: Tour) {
        // During 3D flight creation a changed plan is stored and saved, and nothing is rendered.
        val for3dFlightCreation = arguments?.getBoolean("for_3d_flight_creation") == true

        if (for3dFlightCreation && tour != null) {
            if (viewModel.hasChanges()) {
                this.tour = tour
                viewModel.save()
            }
            return
        }

        // The first tour after a fresh creation, or any tour with a different id, counts as new;
        // after a restore it never does.
        val isNewTour = this.tour?.id != tour?.id && !isRestoredState()

        var startPoint: ApiLocation? = arguments?.getParcelable<ApiLocationWrapper>("start_point")?.value()
        val endPoint: ApiLocation? = arguments?.getParcelable<ApiLocationWrapper>("end_point")?.value()

        this.tour = tour
        hasEmptyPlan = tour?.path?.segments.isNullOrEmpty()

        val recording = TrackRecorder(requireContext()).status != TrackingStatus.STOPPED
        val pathEmpty = tour?.path?.segments?.isEmpty() ?: true

        // While a tracking session is not stopped, a new empty tour with no given entry points
        // starts at the last known location.
        if (isNewTour && startPoint == null && endPoint == null && recording && pathEmpty) {
            LastLocationProvider.getLastLocation(requireContext())?.toApiLocation()?.let { location ->
                startPoint = location
            }
        }

        if (tour != null) {
            // Entry points are consumed from the arguments once a tour exists, so later emissions
            // do not add them again.
            arguments?.remove("start_point")
            arguments?.remove("end_point")

            if (startPoint != null || endPoint != null) {
                // For an empty path, undo and redo history is cleared, then the start and the end
                // are appended in that order, each possibly after the login check.
                if (pathEmpty) {
                    if (viewModel.canUndo()) {
                        viewModel.clearUndoStack()
                    }
                    if (viewModel.canRedo()) {
                        viewModel.clearRedoStack()
                    }
                    startPoint?.let { location ->
                        runWithCommunityCheck {
                            viewModel.addPoint(location)
                        }
                    }
                    endPoint?.let { location ->
                        runWithCommunityCheck {
                            viewModel.addPoint(location)
                        }
                    }
                } else {
                    // For a plan with segments the user chooses instead; the points travel in the
                    // dialog arguments to onDialogResult.
                    val dialog = AlertDialogBuilder.builder()
                        .message(getString(R.string.modal_text_routeplaner_other_entry_point))
                        .positiveButton(getString(R.string.continueEditing))
                        .negativeButton(getString(R.string.appbuilder_modified_new))
                        .build()
                    startPoint?.let { location ->
                        dialog.arguments?.putParcelable("start_point", ApiLocationWrapper(location))
                    }
                    endPoint?.let { location ->
                        dialog.arguments?.putParcelable("end_point", ApiLocationWrapper(location))
                    }
                    showDialog(dialog, "continue_editing_other_entry_dialog")
                }
            }

            val segmentsFragment: Fragment? = wayPointsFragment
            // The tools card is shown whenever the list fragment is not visible.
            if (segmentsFragment != null && !segmentsFragment.isVisible) {
                toolsCard?.visibility = View.VISIBLE
            }

            toolsCard?.let { card ->
                card.isClickable =
                    card.alpha == 1F && viewModel.busyState().value == BusyState.State.IDLE
            }

            // Undo and redo are drawn at half opacity when the view model has nothing to undo or
            // redo.
            toolsCard?.findActionView("UNDO")?.alpha = if (viewModel.canUndo()) 1F else 0.5F
            toolsCard?.findActionView("REDO")?.alpha = if (!viewModel.canRedo()) 0.5F else 1F

            val length = tour.metrics?.length ?: 0
            // A tour with positive length shows the save and tracking buttons, otherwise the help;
            // each switch runs only when the target container is currently GONE.
            if (length > 0) {
                if (actionButtonContainer?.visibility == View.GONE) {
                    actionHelpContainer?.visibility = View.GONE
                    actionButtonContainer?.visibility = View.VISIBLE
                }
            } else {
                if (actionHelpContainer?.visibility == View.GONE) {
                    actionHelpContainer?.visibility = View.VISIBLE
                    actionButtonContainer?.visibility = View.GONE
                }
            }

            // The planner menu is rebuilt on every emission: tablets clear and inflate the toolbar
            // menu, phones inflate it into the search bar.
            val menu: Menu? = if (isTablet()) {
                toolbar?.menu?.clear()
                toolbar?.inflateMenu(AppR.menu.tour_planner_menu)
                toolbar?.setOnMenuItemClickListener { onMenuItemClick(it) }
                toolbar?.menu
            } else {
                searchFragment?.inflateMenu(AppR.menu.tour_planner_menu)
                searchFragment?.menu
            }
            // Import is always offered, reset only with segments, reverse only when the tour has
            // length.
            menu?.findItem(AppR.id.button_import_gpx_track)?.isVisible = true
            menu?.findItem(AppR.id.tour_planner_reset)?.isVisible = tour.path?.segments?.isNotEmpty() == true
            menu?.findItem(AppR.id.tour_planner_reverse)?.isVisible = length > 0

            // The first bound tour reveals the profile view and refreshes the toolbar.
            if (elevationProfileView?.visibility != View.VISIBLE) {
                elevationProfileView?.visibility = View.VISIBLE
                toolbarController()?.update()
            }

            elevationProfileView?.bind(oax(), OAGlide.with(this), formatter, tour)

            saveButton?.setText(if (tour.hasLabel(Label.PLAN)) R.string.save_draft else R.string.save)

            // Both buttons need an idle view model plus either changes or a saved tour.
            val idle = viewModel.busyState().value == BusyState.State.IDLE
            saveButton?.isEnabled = (viewModel.hasChanges() || viewModel.hasSavedTour()) && idle
            startTrackingButton?.isEnabled = (viewModel.hasChanges() || viewModel.hasSavedTour()) && idle

            // Each waypoint's map data uses its list index, segments are keyed by segment and the
            // original path by the tour; missing paths give null maps.
            val snippets = viewModel.snippets
                .mapIndexed { index, snippet ->
                    snippet to MapDataFactory.waypoint(requireContext(), index, snippet)
                }
                .toMap()

            val segments = tour.path?.segments?.associate { segment ->
                segment to MapDataFactory.segment(requireContext(), segment)
            }

            val originalPath = tour.path?.original
                ?.let { original -> mapOf(tour to MapDataFactory.originalPath(original.asGeoJson())) }
                ?.toMutableMap()

            mapContentViewModel().setSnippets(snippets)
            mapContentViewModel().setSegments(segments)
            mapContentViewModel().setOriginalPath(originalPath)

            // A new tour without entry points is zoomed to its bounding box.
            if (isNewTour && startPoint == null && endPoint == null) {
                mapScope { interaction ->
                    BoundingBoxFactory.create(tour)?.let { box -> interaction.zoomTo(box, true) }
                }
            }
        } else {
            // Without a tour neither the help nor the buttons are shown.
            actionHelpContainer?.visibility = View.GONE
            actionButtonContainer?.visibility = View.GONE
        }
    }

    /**
     * Drags are refused while busy; an allowed drag vibrates and closes the popup.
     */
    override fun onSnippetDragStart(fragment: MapFragment, snippet: OoiSnippet, from: LatLng): Boolean {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return false
        }
        VibrationUtils.vibrate(context)
        dismissSnippetPopup()
        return true
    }

    /**
     * Shows the snippet popup and centers the camera on it.
     */
    override fun onSnippetClick(fragment: MapFragment, snippet: OoiSnippet) {
        showSnippet(fragment, snippet, false)
        mapScope { interaction ->
            interaction.moveCamera(CameraPosition.Builder().target(snippet.point.toLatLng()).build(), true, null)
        }
    }

    /**
     * Like every snippet action handler below, it ignores clicks while busy and clears the
     * selection and popup first.
     */
    private fun onStartSegmentClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        viewModel.clearSelectedSnippet()
        dismissSnippetPopup()
        runWithCommunityCheck {
            viewModel.setStartPoint(snippet)
        }
    }

    private fun onNextSegmentClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        viewModel.clearSelectedSnippet()
        dismissSnippetPopup()
        // only real ooi snippets are linked to the new point
        val ooi = snippet.takeIf { it.type != OoiType.OTHER }
        runWithCommunityCheck {
            // The point is always added; only snippets whose type is not OTHER are passed along as
            // the linked ooi.
            viewModel.addPoint(snippet.point, ooi)
        }
    }

    private fun onDeleteSegmentClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        viewModel.clearSelectedSnippet()
        dismissSnippetPopup()
        viewModel.deleteSegment(snippet.id)
    }

    private fun onSplitSegmentClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        viewModel.clearSelectedSnippet()
        dismissSnippetPopup()
        // Only an OtherSnippet with segment-point data and a segment id can be split; anything
        // else returns, and the cast after it repeats what the as? check established.
        val data = (snippet as? OtherSnippet)?.data as? SegmentPointSnippetData
        val segmentId = data?.segmentId ?: return
        viewModel.splitSegment(segmentId, (snippet as OtherSnippet).point, data.tolerance)
    }

    private fun onInsertSegmentPointClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        mapContentViewModel().clearCustomSnippet()
        dismissSnippetPopup()
        val data = (snippet as? OtherSnippet)?.data as? SegmentPointSnippetData
        val segmentId = data?.segmentId ?: return
        val otherSnippet = snippet as OtherSnippet
        // Passing the same location as from and to inserts a point without moving it.
        viewModel.insertSegmentPoint(segmentId, otherSnippet.point, otherSnippet.point, data.tolerance)
    }

    private fun onDeleteSegmentPointClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        mapContentViewModel().clearCustomSnippet()
        dismissSnippetPopup()
        val data = (snippet as? OtherSnippet)?.data as? SegmentPointSnippetData
        val segmentId = data?.segmentId ?: return
        // Removes the routing point within the snippet's stored tolerance.
        viewModel.deleteSegmentPoint(segmentId, (snippet as OtherSnippet).point, data.tolerance)
    }

    private fun onCreateWaypointClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        mapContentViewModel().clearCustomSnippet()
        dismissSnippetPopup()
        // Opens the waypoint sheet with a flag icon; a save comes back through onWaypointSaved
        // with the snippet id.
        showDialog(
            WaypointBottomSheet.newInstance(
                WaypointBottomSheet.Caller.MIDALOR,
                snippet.id,
                snippet.title,
                null,
                WaypointIcon.Name.FLAG.mRawValue,
                false
            ),
            "waypoint_bottom_sheet"
        )
    }

    private fun onEditWaypointClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        mapContentViewModel().clearCustomSnippet()
        dismissSnippetPopup()
        // Editing needs segment data that holds the current waypoint title, description and icon;
        // other snippets do nothing.
        val data = (snippet as? OtherSnippet)?.data as? SegmentSnippetData
        if (data != null) {
            showDialog(
                WaypointBottomSheet.newInstance(
                    WaypointBottomSheet.Caller.MIDALOR,
                    (snippet as OtherSnippet).id,
                    data.waypointTitle,
                    data.waypointDescription,
                    data.waypointIconName
                ),
                "waypoint_bottom_sheet"
            )
        }
    }

    private fun onDeleteWaypointClick(snippet: OoiSnippet) {
        if (viewModel.busyState().value == BusyState.State.BUSY) {
            return
        }
        mapContentViewModel().clearCustomSnippet()
        dismissSnippetPopup()
        viewModel.deleteWaypoint(snippet.id)
    }

    override fun onWaypointSaved(
        fragment: WaypointBottomSheet,
        id: String?,
        title: String,
        icon: WaypointIcon,
        description: String?
    ) {
        // A sheet that returns no id is ignored.
        if (id != null) {
            viewModel.saveWaypoint(id, title, icon, description)
        }
    }

    override fun hasSharedViewModel() = readSharedViewModelOwnerArg()

    /**
     * Does nothing until a tour has been received.
     */
    override fun zoomToContent() {
        val tour = this.tour
        if (tour != null) {
            mapScope { interaction ->
                BoundingBoxFactory.create(tour)?.let { box -> interaction.zoomTo(box, true) }
            }
        }
    }

    fun submitQuery(searchFragment: SearchBarFragment?, query: String) {
        // The search bar argument is not used; the query goes straight to the suggestion list.
        suggestFragment?.setQuery(query)
    }

    /**
     * Logged-in users save once a tour exists; others get the login barrier dialog, whose positive
     * button opens the login screen.
     */
    fun onSaveRequested() {
        ActionDialogs.requireLogin(this) { loggedIn ->
            if (loggedIn) {
                if (tour != null) {
                    viewModel.save()
                }
            } else {
                showDialog(
                    AlertDialogBuilder.builder()
                        .title(resources.getString(R.string.alert_routeplanner_login_before_save_head))
                        .message(resources.getString(R.string.alert_routeplanner_login_before_save_text))
                        .positiveButton(getString(R.string.ok))
                        .negativeButton(getString(R.string.cancel))
                        .build(),
                    "tour_planner_login_barrier"
                )
            }
        }
    }

    fun onStartTrackingRequested() {
        ActionDialogs.requireLogin(this) { loggedIn ->
            if (loggedIn) {
                if (tour != null) {
                    // The second argument is the navigation flag, matching the mode chosen later
                    // in onNavigationRequest; the dialog texts for users who are not logged in
                    // differ between navigation and template starts.
                    viewModel.saveAndStart(true, NavigationFeature.isEnabled(requireContext()))
                }
            } else if (NavigationFeature.isEnabled(requireContext())) {
                showDialog(
                    AlertDialogBuilder.builder()
                        .title(resources.getString(R.string.alert_routeplanner_login_before_navigate_head))
                        .message(resources.getString(R.string.alert_routeplanner_login_before_navigate_text))
                        .positiveButton(getString(R.string.ok))
                        .negativeButton(getString(R.string.cancel))
                        .build(),
                    "tour_planner_login_barrier"
                )
            } else {
                showDialog(
                    AlertDialogBuilder.builder()
                        .title(resources.getString(R.string.alert_routeplanner_login_before_starttemplate_head))
                        .message(resources.getString(R.string.alert_routeplanner_login_before_starttemplate_text))
                        .positiveButton(getString(R.string.ok))
                        .negativeButton(getString(R.string.cancel))
                        .build(),
                    "tour_planner_login_barrier"
                )
            }
        }
    }

    override fun hasCustomToolbar(): Boolean {
        return true
    }

    override fun onSearchSuggestionSelected(fragment: SuggestFragment, suggestion: SearchSuggestion) {
        submitQuery(searchFragment, suggestion.title)
    }

    override fun onSuggestQueryChanged(fragment: SearchBarFragment, query: String) {
        suggestFragment?.setQuery(query)
    }

    override fun onWaypointDeleted(fragment: WaypointBottomSheet, segmentId: String) {
        viewModel.deleteWaypoint(segmentId)
    }

    override fun onEnterCoordinatesSelected(fragment: SuggestFragment, suggestion: EnterCoordinatesSuggestion?) {
        // The query is cleared and the map selected before the user check; no user opens login,
        // pro members get the coordinates module at the last location, and others the become-pro
        // page.
        ActionDialogs.loadUser(fragment) { user ->
            searchFragment?.clearQuery()
            navigationSwitcher().selectItem("navigation_item_map", true)
            if (user == null) {
                OoiNavigation.showLogin(fragment)
                return@loadUser
            }
            if (user.membership?.isProUser == true) {
                navigator.openFragment(
                    CoordinatesModuleFragment.newInstance(
                        CoordinatesModuleFragment.Caller.TOUR_PLANNER_MAP,
                        LastLocationProvider.getLastLocation(requireContext())
                    ),
                    null
                )
            } else {
                OoiNavigation.openBecomePro(this)
            }
        }
    }

    fun readSharedViewModelOwnerArg(): Boolean {
        // Defaults to true when the argument or the bundle is missing; create always writes it
        // explicitly.
        return arguments?.getBoolean("use_shared_view_model_owner", true) ?: true
    }

    override fun onLoadingChanged(fragment: SuggestFragment, loading: Boolean) {
        // The search bar spinner runs only while the suggestion list is visible.
        searchFragment?.setLoading(loading && !fragment.isHidden)
    }

    override fun initialNavigationItemId() = "navigation_item_map"

    override fun onMapRequested(way: WayPointsFragment) {
        navigationSwitcher()?.selectItem("navigation_item_map", true)
    }

    override fun cacheKey(): String {
        // An empty plan shares the generic bounding box cache key; a plan with segments uses this
        // class's own name.
        return if (hasEmptyPlan) {
            MapModuleFragment.CACHE_KEY_BOUNDING_BOX
        } else {
            MidaLorModuleFragment::class.java.name
        }
    }

    companion object {
        /**
         * Builds the argument bundle; the view model is shared by default only when no ooi id is
         * given, e.g. newInstance and forRoute share it while fromTemplate never does.
         */
        fun create(
            ooiId: String?,
            templateTourId: String?,
            templateTourShareToken: String?,
            startPoint: ApiLocation?,
            endPoint: ApiLocation?,
            useSharedViewModelOwner: Boolean = ooiId == null,
            for3dFlightCreation: Boolean = false
        ): MidaLorModuleFragment {
            val fragment = MidaLorModuleFragment()
            val bundle = Bundle()
            bundle.putInt("module_title_id", R.string.midalor)
            if (ooiId != null) {
                bundle.putString("ooi_id", ooiId)
            }
            if (templateTourId != null) {
                bundle.putString("template_tour_id", templateTourId)
            }
            if (startPoint != null) {
                bundle.putParcelable("start_point", ApiLocationWrapper(startPoint))
            }
            if (endPoint != null) {
                bundle.putParcelable("end_point", ApiLocationWrapper(endPoint))
            }
            if (templateTourShareToken != null) {
                bundle.putString("template_tour_share_token", templateTourShareToken)
            }
            // Both booleans are always written, so readSharedViewModelOwnerArg's default applies
            // only to fragments built some other way.
            bundle.putBoolean("use_shared_view_model_owner", useSharedViewModelOwner)
            bundle.putBoolean("for_3d_flight_creation", for3dFlightCreation)
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun newInstance(): MidaLorModuleFragment {
            return create(null, null, null, null, null, true)
        }

        @JvmStatic
        fun forRoute(startPoint: ApiLocation?, endPoint: ApiLocation?): MidaLorModuleFragment {
            return create(null, null, null, startPoint, endPoint, true)
        }

        @JvmStatic
        fun forTour(tourId: String, useSharedViewModelOwner: Boolean): MidaLorModuleFragment {
            return create(tourId, null, null, null, null, useSharedViewModelOwner)
        }

        @JvmStatic
        fun withTemplate(templateTourId: String, templateTourShareToken: String?): MidaLorModuleFragment {
            // Same as fromTemplate without 3D flight creation.
            return fromTemplate(templateTourId, templateTourShareToken)
        }

        @JvmStatic
        fun fromTemplate(
            templateTourId: String,
            templateTourShareToken: String?,
            for3dFlightCreation: Boolean = false
        ): MidaLorModuleFragment {
            return create(null, templateTourId, templateTourShareToken, null, null, false, for3dFlightCreation)
        }
    }

    /**
     * Fades the tools card in and out while the elevation profile is used.
     */
    class ElevationProfileCallback(
        private val fragment: MidaLorModuleFragment?
    ) : OoiElevationProfileView.Callback(fragment) {

        /**
         * Releasing the profile brings the tools back; touching it hides them.
         */
        override fun onProfileReleased() {
            setToolsVisible(true)
            super.onProfileReleased()
        }

        override fun onProfileTouched() {
            setToolsVisible(false)
            super.onProfileTouched()
        }

        /**
         * Only phones in portrait react: the card is made visible before fading in, and a fade-out
         * sets it GONE when the 200 ms animation ends.
         */
        fun setToolsVisible(visible: Boolean) {
            val fragment = fragment
            if (fragment != null && fragment.isFragmentUsable() && !fragment.isTablet()) {
                if (UiUtils.isPortrait(fragment.requireContext())) {
                    if (visible) {
                        fragment.toolsCard?.visibility = View.VISIBLE
                    }
                    fragment.toolsCard?.let { card ->
                        card.animate()
                            .setDuration(200L)
                            .alpha(if (visible) 1F else 0F)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    if (!visible) {
                                        fragment.toolsCard?.visibility = View.GONE
                                    }
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * The constant names double as the tags passed to ToolsCardView.addAction.
     */
    enum class ToolAction {
        SELECT_CATEGORY,
        UNDO,
        REDO,
        TOGGLE_ROUTING_ENGINE;

        companion object {
            /**
             * Returns null instead of throwing for a name that matches no constant.
             */
            fun fromName(name: String): ToolAction? {
                return try {
                    valueOf(name)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }
}
