/*
 * Shows the waypoint segments of a planned tour as a reorderable list, with buttons that edit the
 * plan through MidaLorViewModel. onCreate must run first because it picks the view model owner and
 * creates the adapter; onActivityCreated then asks the view model for the tour and observes it.
 * Each emitted tour arrives in onChanged, which stores it, recomputes button visibility and hands
 * the view model's snippets to the adapter. Buttons, drags and deletes only call view model
 * operations, so the list and buttons refresh solely through onChanged. GPX import goes from an
 * optional confirm dialog to a file picker, and the result is handled in onActivityResult; on
 * phones, showing or hiding the fragment also saves and restores the map camera.
 */
package app.midalor

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.isFragmentUsable
import app.extensions.toLatLngBounds
import binding.LayoutBinding
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.map.MapBoxFragment.MapInteraction
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import dialogs.AlertDialogBuilder
import formatting.OoiFormatter
import mymap.BoundingBoxFactory
import utils.AppSettings
import dimensions.DimensionUtils

/**
 * Acts as the observer of the tour emitted by the view model and as the listener for the GPX
 * confirm dialog.
 */
class WayPointsFragment : AppFragment(),
        Observer<Tour>,
        AlertDialogBuilder.DialogListener {

    /**
     * Callbacks to the host; they fire only while listener is set.
     */
    interface WayPointListener {
        fun onSegmentSelected(wayPointFragment: WayPointsFragment, position: Int, wayPoint: OoiSnippet?)
        fun onMapRequested(way: WayPointsFragment)
    }

    /**
     * Marked for BaseFragment.InjectField; while it is null, item taps and map dummy taps do
     * nothing.
     */
    @BaseFragment.InjectField
    var listener: WayPointListener? = null

    /**
     * Latest tour received in onChanged; until then it is null, which updateButtonVisibility
     * treats as zero segments and importGpx treats as an empty plan.
     */
    private var tour: Tour? = null

    /**
     * Both lateinit fields are set in onCreate, so nothing may touch them before that call.
     */
    private lateinit var viewModel: MidaLorViewModel
    private lateinit var mapConfig: OoiFormatter

    private lateinit var segmentsRecyclerViewAdapter: WayPointAdapter

    /**
     * Each button is looked up with findView and may be null, so every use is null-safe.
     */
    private var importGpxButton: StandardButton? = null
    private var reverseTrackButton: StandardButton? = null
    private var resetTrackButton: StandardButton? = null
    private var sameWayBackButton: StandardButton? = null
    private var closeLoopButton: StandardButton? = null
    private var routingOptionsButton: SelectionButton? = null

    private var mapDummyView: View? = null

    /**
     * Center and zoom captured each time the map view is entered on phones, and moved back to when
     * the fragment is hidden.
     */
    private var savedCamera: Pair<LatLng, Double>? = null
    private var scrollContainer: NestedScrollView? = null
    private var recyclerView: RecyclerView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The id argument is null when newInstance got a null ooiId; results reach onChanged
        // through the lifecycle owner.
        viewModel.loadTour(arguments?.getString(KEY_OOI_ID)).observe(lifecycleOwner(), this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTION_PICK && resultCode == Activity.RESULT_OK && data != null) {
            val uri: Uri? = data.data
            if (uri != null) {
                context?.apply {
                    // The file is accepted by the text after its last dot, compared
                    // case-sensitively: "route.gpx" loads, while "route.GPX" or "route" shows the
                    // error toast.
                    contentResolver?.query(uri, null, null, null, null)?.use { returnCursor ->
                        returnCursor.moveToFirst()
                        val name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        if (name.split(".").lastOrNull() == "gpx") {
                            viewModel.loadGpx(uri)
                        } else {
                            Toast.makeText(requireContext(), R.string.error_file_not_loaded, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the shared flag set, the view model is scoped to the activity. Otherwise it is
        // scoped to the parent fragment, or to this fragment if there is no parent. Fragments that
        // resolve to the same owner get the same MidaLorViewModel instance.
        viewModel = ViewModelProvider(
                if (arguments?.getBoolean(KEY_USE_SHARED_VIEW_MODEL_OWNER, false) == true) requireActivity() else parentFragment
                        ?: this
        ).get(MidaLorViewModel::class.java)
        mapConfig = OoiFormatter.create(requireContext())

        // Created here rather than in onCreateView, so the same adapter serves every view this
        // fragment inflates.
        segmentsRecyclerViewAdapter = WayPointAdapter()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val controls = LayoutBinding.inflate(R.layout.fragment_tour_planner_way_points, inflater, container)

        val headerParent = controls.root
        val isTablet = AppSettings.isTablet(requireActivity())
        val headerScrollView = controls.findView<NestedScrollView>(R.id.scroll_container)
        scrollContainer = headerScrollView

        // Modify scroll view: add top inset margin
        (headerScrollView?.layoutParams as? FrameLayout.LayoutParams)?.apply {
            // Tablets get only the status bar height; phones add 22 dp, so a 72 px status bar and
            // a 22 dp value of 66 px give a 138 px top margin.
            topMargin = if (isTablet) {
                DimensionUtils.getStatusBarHeight(requireContext())
            } else {
                DimensionUtils.getStatusBarHeight(requireContext()) +
                        DimensionUtils.dpToPx(requireContext(), REQUIRED_HEADER_PADDING_BOTTOM)
            }
            // Assigning layoutParams again makes the view request a new layout with the changed
            // margin.
            scrollContainer?.layoutParams = this
        }

        importGpxButton = controls.findView<StandardButton>(R.id.button_import_gpx_track)
        reverseTrackButton = controls.findView<StandardButton>(R.id.button_reverse_track)
        resetTrackButton = controls.findView<StandardButton>(R.id.button_reset_track)
        sameWayBackButton = controls.findView<StandardButton>(R.id.button_same_way_back)
        closeLoopButton = controls.findView<StandardButton>(R.id.button_close_loop)
        routingOptionsButton = controls.findView<SelectionButton>(R.id.button_routing_options)

        routingOptionsButton?.setSubText(getString(R.string.routeplanner_routingoptions_subtitle))

        // None of these handlers touch the views; any visible change waits for the next tour in
        // onChanged.
        importGpxButton?.setOnClickListener {
            importGpx()
        }
        reverseTrackButton?.setOnClickListener {
            viewModel.reversePlan()
        }
        resetTrackButton?.setOnClickListener {
            viewModel.resetPlan()
        }
        sameWayBackButton?.setOnClickListener {
            viewModel.sameWayBack()
        }
        closeLoopButton?.setOnClickListener {
            viewModel.closeLoop()
        }

        routingOptionsButton?.setStartImage(R.drawable.ic_filter)
        routingOptionsButton?.setEndImage(R.drawable.ic_arrowhead_right_24dp, null)
        routingOptionsButton?.setOnClickListener {
            // Tablets show a popup anchored on the button, while phones open the options as a
            // separate fragment through the navigator.
            if (isTablet) {
                routingOptionsButton?.let { button ->
                    MidaLorOptionsMenu(requireContext(), button).getPopupMenu().show()
                }
            } else {
                navigator.openFragment(MidaLorOptionsFragment.newInstance(), null)
            }
        }

        mapDummyView = controls.findView(R.id.way_point_list_map_dummy)
        mapDummyView?.setOnClickListener { listener?.onMapRequested(this@WayPointsFragment) }
        // On tablets the map is assumed visible already, so the placeholder that requests it is
        // hidden.
        if (isTablet) mapDummyView?.visibility = View.GONE

        // Modify the container to be visually exactly filling the remaining screen space
        val recyclerViewContainer: View? = controls.findView(R.id.recycler_view_container)
        // The container is at least the screen height minus the status and navigation bars, for
        // example 2400 - 72 - 126 = 2202 px. Only in portrait is the map dummy resized to that
        // height minus 505 dp; at density 3 this gives 2202 - 1515 = 687 px.
        context?.resources?.displayMetrics?.let { metrics ->
            val expectedHeight = metrics.heightPixels -
                    DimensionUtils.getStatusBarHeight(requireContext()) -
                    DimensionUtils.getNavigationBarHeight(requireContext())
            recyclerViewContainer?.minimumHeight = expectedHeight
            if (metrics.heightPixels > metrics.widthPixels) {
                mapDummyView?.layoutParams?.height = expectedHeight - (MAP_DUMMY_HEIGHT_DIFFERENCE * metrics.density).toInt()
            }
        }

        recyclerView = (controls.findView<RecyclerView>(R.id.recycler_view))?.apply {
            // With nested scrolling off, the list moves together with the outer scroll container
            // rather than scrolling on its own.
            setNestedScrollingEnabled(false)
            layoutManager = LinearLayoutManager(context)
            adapter = segmentsRecyclerViewAdapter
        }

        segmentsRecyclerViewAdapter.apply {
            // A drag reports its start and end positions to moveSegment; the reordered list comes
            // back through onChanged.
            setReorderingEnabled(recyclerView, true) { from: Int, to: Int ->
                viewModel.moveSegment(from, to)
            }
            setItemClickCallback { position: Int, item: OoiSnippet? ->
                listener?.onSegmentSelected(this@WayPointsFragment, position, item)
            }
            // Deletion goes by the snippet id, and a null item is ignored.
            setItemRemoveCallback { position: Int, item: OoiSnippet? ->
                item?.apply { viewModel.deleteSegment(id) }
            }
        }

        setupRootView(headerParent)
        return headerParent
    }

    /**
     * Hiding resets the header scroll to the top, and the map camera is fitted when shown or
     * restored when hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) scrollContainer?.scrollTo(0, 0)
        updateMapInteraction(!hidden)
    }

    /**
     * Mirrors onHiddenChanged for hosts that signal visibility through the user visible hint.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) scrollContainer?.scrollTo(0, 0)
        updateMapInteraction(isVisibleToUser)
    }

    override fun onChanged(tour: Tour) {
        if (tour != null) {
            // The tour must be stored first because updateButtonVisibility reads this field; the
            // adapter is fed from viewModel.snippets, not from the tour itself.
            this.tour = tour
            updateButtonVisibility()
            segmentsRecyclerViewAdapter.setSnippets(viewModel.snippets)
        }
    }

    override fun onDialogResult(alertDialogBuilder: AlertDialogBuilder, which: Int) {
        // Only the positive button of the GPX confirm dialog opens the picker; any other dialog or
        // button is ignored.
        if (alertDialogBuilder.tag == CONFIRM_DIALOG_TAG && which == DialogInterface.BUTTON_POSITIVE) {
            launchGpxPicker()
        }
    }

    fun updateButtonVisibility() {
        val segments = tour?.path?.segments
        // The plan counts as a loop when the first and last segments share the same meta point.
        // For example, three segments starting and ending at the same point hide both loop
        // buttons, while different end points show them.
        val isLoop = segments?.firstOrNull()?.meta?.point == segments?.lastOrNull()?.meta?.point
        val loopVisibility = if (isLoop) View.GONE else View.VISIBLE
        // Import and routing options stay visible in every case; two segments never offer closing
        // the loop, and zero or one segment shows no editing buttons.
        when (segments?.size ?: 0) {
            0, 1 -> {
                closeLoopButton?.visibility = View.GONE
                sameWayBackButton?.visibility = View.GONE
                resetTrackButton?.visibility = View.GONE
                reverseTrackButton?.visibility = View.GONE
                importGpxButton?.visibility = View.VISIBLE
                routingOptionsButton?.visibility = View.VISIBLE
            }
            2 -> {
                closeLoopButton?.visibility = View.GONE
                sameWayBackButton?.visibility = loopVisibility
                resetTrackButton?.visibility = View.VISIBLE
                reverseTrackButton?.visibility = View.VISIBLE
                importGpxButton?.visibility = View.VISIBLE
                routingOptionsButton?.visibility = View.VISIBLE
            }
            else -> {
                closeLoopButton?.visibility = loopVisibility
                sameWayBackButton?.visibility = loopVisibility
                resetTrackButton?.visibility = View.VISIBLE
                reverseTrackButton?.visibility = View.VISIBLE
                importGpxButton?.visibility = View.VISIBLE
                routingOptionsButton?.visibility = View.VISIBLE
            }
        }
    }

    fun importGpx() {
        // Confirmation is asked only when the plan already has segments; with no tour or an empty
        // plan the picker opens directly.
        if ((tour?.path?.segments?.size ?: 0) > 0) {
            val builder = AlertDialogBuilder.builder()
                    .message(context?.getString(R.string.routeplanner_importgpx_confirm))
                    .positiveButton(context?.getString(R.string.button_yes))
                    .negativeButton(context?.getString(R.string.button_no))
            showDialog(builder.build(), CONFIRM_DIALOG_TAG)
        } else {
            launchGpxPicker()
        }
    }

    private fun launchGpxPicker() {
        // The MIME filter is broad, so the extension check in onActivityResult is what decides
        // whether a file is loaded.
        startActivityForResult(
                IntentFactory.createFilePickerIntent(
                        this,
                        arrayOf("application/octet-stream", "application/force-download",
                                "application/gpx+xml", "application/xml", "text/xml")
                ), ACTION_PICK
        )
    }

    // Fits the map to the tour when shown and restores the previous camera when hidden
    fun updateMapInteraction(full: Boolean) {
        // Only for phone sizes
        if (!this@WayPointsFragment.isFragmentUsable() || AppSettings.isTablet(requireActivity())) return

        // The camera is saved even when there is no tour or no bounding box can be made; in that
        // case it stays where it is.
        if (full) {
            withMapInteraction { mi: MapInteraction ->
                // save the current camera
                savedCamera = Pair(mi.center, mi.zoom)

                // set the camera
                tour?.apply {
                    BoundingBoxFactory.create(this)
                            ?.let {
                                val padding = DimensionUtils.dpToPx(requireContext(), 8f)
                                // Padding is 8 dp for the first three entries and 450 dp for the
                                // last.
                                mi.fitBounds(it.toLatLngBounds(), true, intArrayOf(
                                        padding, padding, padding, DimensionUtils.dpToPx(requireContext(), 450f)),
                                        null)
                            }
                }
            }
        } else {
            // If no camera was ever saved, hiding leaves the map untouched.
            savedCamera?.let {
                withMapInteraction { mapInteraction: MapInteraction ->
                    mapInteraction.moveCamera(CameraPosition.Builder()
                            .target(it.first)
                            .zoom(it.second)
                            .build())
                }
            }
        }
    }

    companion object {
        /**
         * Extra top margin for phones and the height taken off the portrait map dummy, both in dp.
         */
        private const val REQUIRED_HEADER_PADDING_BOTTOM = 22f
        private const val MAP_DUMMY_HEIGHT_DIFFERENCE = 505f

        private const val KEY_OOI_ID = "ooi_id"
        private const val KEY_USE_SHARED_VIEW_MODEL_OWNER = "use_shared_view_model_owner"

        /**
         * Request code that onActivityResult matches to recognize the picker result.
         */
        private const val ACTION_PICK = 1

        private const val CONFIRM_DIALOG_TAG = "confirm_dialog"

        @JvmStatic
        fun newInstance(ooiId: String?, useSharedViewModelOwner: Boolean): WayPointsFragment = WayPointsFragment().also { fragment ->
            fragment.arguments = Bundle().also {
                // The id key is left out when ooiId is null, so reading it back in
                // onActivityCreated yields null.
                ooiId?.run { it.putString(KEY_OOI_ID, this) }
                it.putBoolean(KEY_USE_SHARED_VIEW_MODEL_OWNER, useSharedViewModelOwner)
            }
        }
    }

    /**
     * Looks up the index, text, drag handle and delete views once per row. The fields are declared
     * non-null, so a row layout missing any of these ids fails as soon as the holder is created.
     */
    internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val indexView: TextView = itemView.findViewById(R.id.text_segment_index)
        val textView: TextView = itemView.findViewById(R.id.text_segment)
        val dragHandle: View = itemView.findViewById(R.id.drag_handle)
        val deleteItem: View = itemView.findViewById(R.id.delete_item)
    }

}
