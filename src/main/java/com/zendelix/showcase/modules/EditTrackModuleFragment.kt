/*
 * Edits a recorded or imported track inside a module screen built on OoiEditBaseFragment. It binds
 * the track's texts, category, elevation profile, publish state and crop status to views, and
 * writes user edits back through the edit view model's bindForm. A second view model converts the
 * track into a route, and its observed state opens the new tour's editor. Arguments set the track
 * id, the origin and whether the end-of-tracking variant is shown; after a save, the recorder
 * origin exports the track, asks for an app review and opens the community screen. Dialogs are
 * told apart by tag in onDialogResult and onDialogDismissed, and gallery-image and Health Connect
 * suggestions are offered when a track is bound.
 */
package com.zendelix.showcase.modules

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.net.toUri
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.zendelix.framework.views.FloatingLabelLayout
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import formatting.OoiFormatter
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.ooi.ConsentSetting
import com.zendelix.sdk.objects.ooi.MapOverlayType
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.settings.LaunchCounter
import com.zendelix.showcase.trackrecorder.TrackRecorderService
import com.zendelix.showcase.trackrecorder.TrackingSettings
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import app.comments.ui.OoiAction
import binding.LayoutBinding
import app.detail.CategoryTreeLiveData
import dialogs.AlertDialogBuilder
import dialogs.AlertDialogData
import app.extensions.AddressBuilderKt
import app.extensions.calculatePathMetrics
import extensions.ConsentSettingsHelper
import app.extensions.MetaBuilderHelper
import files.FileChooserFragment
import gallery.GalleryImages
import gallery.GalleryPermissionDialog
import healthconnect.CacheManager
import healthconnect.HealthConnectHelper
import app.navigation.LoginSource
import permissions.PermissionChecks
import app.categories.CategoryPickerFragment
import review.AppReviewRequest
import dimensions.DimensionUtils
import upsell.PaidDialogFragment
import utils.ColorFormatter
import utils.TextViewUtils
import utils.TextWatcherAdapter
import utils.ViewUtils
import app.viewmodel.EditOoiViewModel
import app.viewmodel.TourImportViewModel
import app.viewmodel.TrackEditViewModel

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the picker, dialog-dismiss, file-chooser and paid-dialog listener interfaces, so
 * results from the sub-modules and dialogs it opens come back here. Track.Builder is the builder
 * type that bindForm hands to every edit lambda.
 */
public class EditTrackModuleFragment : OoiEditBaseFragment<Track, Track.Builder>(),
    CategoryPickerFragment.Listener, AlertDialogData.DismissListener, FileChooserFragment.Listener,
    PaidDialogFragment.Listener {

    private var scrollContainer: NestedScrollView? = null
    private var elevationProfileView: OoiElevationProfileView? = null
    private var shortDescriptionEdit: EditText? = null
    private var descriptionEdit: EditText? = null

    private var shortDescriptionLayout: FloatingLabelLayout? = null
    private var categoryButton: SelectionButton? = null
    private var undoCropButton: StandardButton? = null
    private var communityHeader: TextView? = null
    private var publishSwitch: Switch? = null
    private var autoPublishSwitch: Switch? = null

    /**
     * Read from the arguments in onCreate. When true, the short description is hidden, the
     * auto-publish consent switch may replace the publish switch, and gallery images may be
     * suggested on the first binding.
     */
    private var showEndTrackingVersion: Boolean = false
    /**
     * Defaults to EDIT_TRACK when the argument is missing. TRACK_RECORDER changes the save
     * navigation and the save alert.
     */
    private var origin: Origin = Origin.EDIT_TRACK

    /**
     * Assigned only in createViewModel, so that call must happen before onCreateView reads the
     * user from it.
     */
    private lateinit var editTrackViewModel: TrackEditViewModel
    /**
     * Created in onCreate; its import state is observed in onActivityCreated.
     */
    private lateinit var convertTrackToRouteViewModel: TourImportViewModel

    /**
     * Last track passed to onDataChanged. It is assigned after all binding, so onDataChanged can
     * tell a first binding (field still null) from a later one.
     */
    private var track: Track? = null
    /**
     * Stays null unless CacheManager reported availability in onCreate.
     */
    private var healthConnectHelper: HealthConnectHelper? = null
    private lateinit var trackingSettings: TrackingSettings

    public override val layoutRes: Int
        @LayoutRes
        get() = R.layout.layout_edit_track

    val cropTrackTitleRes: Int
        @StringRes
        get() = R.string.crop_track

    override val deleteAlertRes: Int
        @StringRes
        get() = R.string.delete_track_alert

    override val deleteButtonRes: Int
        @StringRes
        get() = R.string.delete_track

    override val resetAlertRes: Int
        @StringRes
        get() = R.string.alert_reset_generic

    override val saveAlertRes: Int
        @StringRes
        get() = if (origin == Origin.EDIT_TRACK) R.string.alert_save_text else -1

    /**
     * Binds the track to the views.
     */
    public override fun onDataChanged(track: Track?) {
        // A null track clears the stored track and leaves the views as they were.
        if (track == null) {
            this.track = null
            return
        }

        TextViewUtils.setText(shortDescriptionEdit, track.texts?.short)
        TextViewUtils.setText(descriptionEdit, track.texts?.long)

        categoryButton?.setSubText(track.category?.title)

        // The category icon loads asynchronously; its tint is parsed from the icon's colour string
        // when the drawable arrives.
        track.category?.icon?.id?.let {
            OAGlide.with(this@EditTrackModuleFragment).load(OAImage.builder(it).build()).into(object : SimpleTarget<Drawable>() {
                public override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    categoryButton?.setIcon(resource, ColorFormatter.parseColor(track.category?.icon?.color))
                }
            })
        }

        // The profile receives new SDK, image loader and formatter instances on every binding.
        elevationProfileView?.bind(
            OAX(requireContext()),
            OAGlide.with(this),
            OoiFormatter.create(requireContext()),
            track
        )

        // The switch is on only for the PUBLISHED workflow state; a missing meta leaves it off.
        publishSwitch?.isChecked = track.meta?.workflow == Meta.WorkflowState.PUBLISHED

        val summary = track.path?.meta?.summary
        if (summary != null) {
            // Undo crop is offered only when there is a valid cut window and the uncut original
            // path is kept. For cut times 0 and 500 with an original path the button shows; 500
            // and 500, a negative time or a missing original hide it. Without a summary the
            // visibility is left untouched.
            var isInputTypeRecorded = false
            val startTime = summary.cutStartTime
            val endTime = summary.cutEndTime
            if (startTime != null && endTime != null && startTime.toLong() >= 0 && endTime.toLong() >= 0 && startTime.toLong() < endTime.toLong()) {
                if (track.path?.original != null) {
                    isInputTypeRecorded = true
                }
            }
            undoCropButton?.visibility = if (isInputTypeRecorded) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Only when the DMS flag is on and the content is not owned by the user does the PUBLISH
        // permission decide whether the switch can be toggled.
        if (resources.getBoolean(R.bool.dms__enabled) && !RepositoryManager.instance(requireContext()).utils().isOwnedContent(track)) {
            publishSwitch?.isEnabled = track.meta?.permissions?.contains(Permission.PUBLISH) == true
        }

        // Only the permission dialog counts as a shown suggestion, and it keeps the Health Connect
        // prompt below from opening at the same time.
        var suggestionShown = false
        if (showEndTrackingVersion) {
            // Both launch counters must allow showing and this.track must still be null. So the
            // suggestion runs on the first non-null binding, not on later updates.
            if (LaunchCounter(requireContext()).shouldShow(KEY_GALLERY_IMAGES_KNOWLEDGE_PAGE) &&
                LaunchCounter(requireContext()).shouldShow(KEY_GALLERY_IMAGES_DIALOG) && this.track == null
            ) {
                // Without gallery access a permission dialog is shown first; its dismissal is
                // handled under the same tag in onDialogDismissed.
                if (!PermissionChecks.hasGalleryPermission(requireContext())) {
                    val dialog = GalleryPermissionDialog.newInstance()
                    showDialog(dialog, "add_images_request_permission_dialog")
                    suggestionShown = true
                } else {
                    suggestGalleryImages(track)
                }
            }
        }

        // Runs only where CacheManager is available and still wants the prompt; answering No calls
        // declinePrompt in onDialogResult.
        if (!suggestionShown && context != null && CacheManager.isAvailable(requireContext()) && CacheManager.getInstance(requireContext()).shouldShowPrompt()) {
            lifecycleScope.launch {
                // The context is read again inside the coroutine because the fragment may have
                // detached by then. The permission check runs on Dispatchers.Default, and the
                // dialog is shown back on the lifecycle scope's main dispatcher.
                val context = this@EditTrackModuleFragment.context ?: return@launch
                val hasPermissions = withContext(Dispatchers.Default) {
                    HealthConnectHelper.hasPermissions(context)
                }
                if (!hasPermissions) {
                    val dialog = AlertDialogBuilder.builder()
                        .title("Health Connect")
                        .message(getString(R.string.healthConnect_prompt))
                        .positiveButton(getString(R.string.connectedAccounts_connect))
                        .negativeButton(getString(R.string.no))
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .build()

                    showDialog(dialog, "health_connect_dialog")
                }
            }
        }

        this.track = track
    }

    /**
     * Looks for gallery photos taken while the track was recorded and offers to attach them,
     * unless the launch counter says the dialog should not show. The default argument lets the
     * permission callback call it without passing a track.
     */
    fun suggestGalleryImages(track: Track? = this.track) {
        if (!LaunchCounter(requireContext()).shouldShow(KEY_GALLERY_IMAGES_DIALOG)) {
            return
        }

        // Start and end dates in Millis relative to 1970
        val startDate: Long
        val endDate: Long

        // The start is the first entry of the first feature's times array in the first segment.
        // Without it, the creation timestamp is parsed into milliseconds; failing that, the
        // current time formatted as an ISO string is.
        startDate = track?.path?.segments?.firstOrNull()?.main?.features?.firstOrNull()?.properties?.path("times")?.firstOrNull()?.longValue()
            ?: (track?.meta?.timestamp?.createdAt
                ?: OoiFormatter.create(requireContext()).dateFormatter().forTimestamp(System.currentTimeMillis()).isoString()).let {
                OoiFormatter.create(requireContext()).dateFormatter().parse(it).toMillis()
            }

        // The end is the last times entry of the last feature in the last segment. Otherwise the
        // minimal duration, or 0, is added to the start as it is.
        endDate = track?.path?.segments?.lastOrNull()?.main?.features?.lastOrNull()?.properties?.path("times")?.lastOrNull()?.longValue()
            ?: ((track?.metrics?.duration?.minimal?.toLong() ?: 0) + startDate)

        // The window opens 30 minutes (1,800,000 ms) before the start: a track from 10:00 to 12:00
        // searches 9:30 to 12:00.
        val imageUris = GalleryImages.findImages(
            requireContext(),
            startDate - TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES),
            endDate
        )

        // No dialog appears when no image falls inside the window.
        if (imageUris.isNotEmpty()) {
            val dialog = AlertDialogBuilder.builder()
                .message(getString(R.string.photos_auto_alert_title))
                .positiveButton(getString(R.string.addPhotos))
                .negativeButton(getString(R.string.cancel))
                .imageUris(imageUris.map { it.toString() })

            // The option to stop these suggestions appears only once the counter reports a show
            // count of 2 for this key.
            if (LaunchCounter(requireContext()).reachedShowCount(KEY_GALLERY_IMAGES_DIALOG, 2)) {
                dialog.neutralButton(getString(R.string.notShowAnymore))
            }

            // Its tag selects the branch in onDialogResult that opens the chooser, postpones or
            // disables the suggestion.
            showDialog(dialog.build(), "found_images_in_gallery")
        }
    }

    /**
     * Reacts to the route conversion started by the CUSTOM_ACTION navigation event. Null states,
     * and states other than BUSY and DONE, are ignored.
     */
    private fun onConvertStateChanged(state: TourImportViewModel.ImportState?) {
        if (state == null) {
            return
        }

        when (state.state) {
            TourImportViewModel.ImportStatus.BUSY -> setLoadingState(LoadingStateView.State.BUSY)
            TourImportViewModel.ImportStatus.DONE -> {
                setLoadingState(LoadingStateView.State.IDLE)

                val tour = state.tour
                // A DONE state without a tour only ends the loading state.
                if (tour != null) {
                    // Open the newly created tour
                    navigator.navigateBack()
                    // Navigates back out of this editor before opening the tour editor with the
                    // IMPORT origin.
                    navigator.openFragment(EditTourModuleFragment.newInstance(tour.id, EditTourModuleFragment.Origin.IMPORT, tour.title), null)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Opens the track detail screen.
     */
    fun openTrackDetail() {
        // Does nothing when no track is bound or the track has no id.
        track?.let { track ->
            track.id?.let { trackId ->
                navigator.openFragment(OoiDetailFragment.fromType(trackId, OoiType.TRACK), null)
            }
        }
    }

    private fun openTrackDetailOrFinish() {
        // The save is triggered before any navigation. For the recorder origin the screen is not
        // closed here; it closes in onDialogDismissed when the app review dialog closes.
        onSaveClicked()

        if (origin == Origin.TRACK_RECORDER) {
            track?.let {
                context?.let { context ->
                    CacheManager.getInstance(context).exportTrack(it, context)
                }
            }

            // Its tag must match "app_review_request_dialog" in onDialogDismissed, which performs the
            // CLOSE_SAVED navigation.
            AppReviewRequest.show(this, "app_review_request_dialog")
        } else {
            onNavigationEvent(EditOoiViewModel.NavigationEvent.CLOSE_SAVED)
        }
    }

    /**
     * Opens the category picker with the current category, if any, preselected; the choice comes
     * back through onCategoriesSelected.
     */
    private fun onCategoryClicked(view: View) {
        val selectedCategories = hashSetOf<String>()

        (editViewModel().ooiData.value as? Track)?.category?.id?.let {
            selectedCategories.add(it)
        }

        val treeFragment = CategoryPickerFragment.newBuilder()
            .treeType(CategoryTreeLiveData.CategoryTreeType.ROUTING_TRACK_TREE)
            .title(resources.getString(R.string.category))
            .selectedIds(selectedCategories)
            .options(true, true)
            .build()

        openSubModule(treeFragment)
    }

    /**
     * Asks for confirmation first; only the positive button, handled in onDialogResult, applies
     * the path metrics again.
     */
    private fun onUndoCropClicked(view: View) {
        val alertDialog = AlertDialogBuilder.builder()
            .title(getString(R.string.undo_crop))
            .message(getString(R.string.undo_crop_alert))
            .positiveButton(getString(R.string.button_yes))
            .negativeButton(getString(R.string.button_no))
            .build()

        showDialog(alertDialog, "undo_cropping_dialog")
    }

    /**
     * CUSTOM_ACTION starts converting the current track into a route, and its progress reaches
     * onConvertStateChanged. All other events go to the base class. Nothing happens when the data
     * is not a Track or has no id.
     */
    public override fun onNavigationEvent(navigationEvent: EditOoiViewModel.NavigationEvent) {
        if (navigationEvent == EditOoiViewModel.NavigationEvent.CUSTOM_ACTION) {
            (editViewModel().ooiData.value as? Track)?.let {
                it.id?.let { trackId ->
                    convertTrackToRouteViewModel.importTrack(trackId)
                }
            }
        } else {
            super.onNavigationEvent(navigationEvent)
        }
    }

    /**
     * Author and source are read before the asynchronous resolve so the new image carries the
     * track's attribution. A resolve that yields null adds nothing; a null uri only shows a
     * generic error.
     */
    public override fun onFileChosen(fragment: FileChooserFragment, uri: Uri?) {
        if (uri != null) {

            val author = this.track?.meta?.author
            val source = this.track?.meta?.source
            editTrackViewModel.resolveUri(uri.toString()) {
                val image = it?.newBuilder()
                    ?.meta(Meta.builder()
                        .author(author)
                        .source(source)
                        .build())
                    ?.addRelation(ImageSnippet.Relation.IS_GALLERY)
                    ?.build()
                    ?: return@resolveUri

                // The finished image goes to the edit view model, which adds it when ready.
                editViewModel().addImageWhenReady(image)
            }

        } else {
            Toast.makeText(requireContext(), R.string.error_unknown, Toast.LENGTH_LONG).show()
        }
    }

    public override fun onDialogButtonClicked(
        dialogFragment: PaidDialogFragment,
        button: PaidDialogFragment.Button
    ) {
        // Only the FREE button reacts, by closing the dialog and asking for gallery access; other
        // buttons do nothing.
        when (button) {
            PaidDialogFragment.Button.FREE -> {
                dialogFragment.dismiss()
                PermissionChecks.requestGalleryPermission(this)
            }
            else -> {
            }
        }
    }

    /**
     * Matches dialogs by tag. Closing the app review dialog finishes the recorder flow with
     * CLOSE_SAVED; closing the gallery permission dialog retires its knowledge-page counter for
     * good.
     */
    public override fun onDialogDismissed(dialog: AlertDialogData?) {
        when (dialog?.tag) {
            "app_review_request_dialog" -> {
                onNavigationEvent(EditOoiViewModel.NavigationEvent.CLOSE_SAVED)
            }
            "add_images_request_permission_dialog" -> {
                LaunchCounter(requireContext()).neverShowAgain(KEY_GALLERY_IMAGES_KNOWLEDGE_PAGE)
                dialog?.dismiss()
            }
        }
    }

    public override fun onDialogResult(dataHandler: AlertDialogBuilder, resultType: Int) {
        // The base class handles the result first; a dialog without a tag is then ignored.
        super.onDialogResult(dataHandler, resultType)

        when (dataHandler.tag ?: return) {
            "undo_cropping_dialog" -> {
                dataHandler.dismiss()

                if (resultType != DialogInterface.BUTTON_POSITIVE) {
                    // If the user hits the back button or cancels, do not reset
                    return
                }

                // After a positive answer, the track view model applies the path metrics again.
                editTrackViewModel.applyPathMetrics()
            }
            "convert_to_route_dialog" -> {
                dataHandler.dismiss()
                if (resultType != DialogInterface.BUTTON_POSITIVE) {
                    return
                }

                onNavigationEvent(EditOoiViewModel.NavigationEvent.CUSTOM_ACTION)
            }
            "found_images_in_gallery" -> {
                dataHandler.dismiss()
                when (resultType) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val map = mutableMapOf<Uri, Uri>()

                        dataHandler.selectedImageUris()?.forEach { internalUri ->
                            GalleryImages.findImage(this, internalUri.substringAfterLast("/"))?.let { galleryUri ->
                                map[internalUri.toUri()] = galleryUri
                            }
                        }

                        // Opens the file chooser with the mapped URIs; its result comes back
                        // through onFileChosen.
                        showDialog(FileChooserFragment.newInstance(map), "copy_file_dialog")
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        // Cancel postpones the suggestion, while the neutral button, when offered,
                        // stops it for good.
                        LaunchCounter(requireContext()).postpone(KEY_GALLERY_IMAGES_DIALOG)
                    }
                    DialogInterface.BUTTON_NEUTRAL -> {
                        LaunchCounter(requireContext()).neverShowAgain(KEY_GALLERY_IMAGES_DIALOG)
                    }
                }
            }
            "health_connect_dialog" -> {
                // Connect requests permissions through the helper, which exists only if
                // CacheManager was available in onCreate. No calls declinePrompt. Any other
                // result, such as a cancel, does nothing.
                when(resultType) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        healthConnectHelper?.requestPermissions(this) {
                        }
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        context?.let {
                            CacheManager.getInstance(it).declinePrompt()
                        }
                    }
                }
            }
            else -> {}
        }
    }

    public override fun onCategoriesSelected(selectedCategories: List<CategoryTree>) {
        // Only the first selected category is used
        val category = selectedCategories.firstOrNull() ?: return

        // bindForm passes the builder and the current track. The category is always set, but the
        // path is rerouted and its metrics recomputed only for paths that were neither imported as
        // GPX nor recorded, so recorded or imported geometry stays as it is.
        editViewModel().bindForm { builder, toUpdate -> with(builder) {

            this.category(category)

            if (toUpdate.path.meta.inputType != InputType.GPX && toUpdate.path.meta.inputType != InputType.RECORDED) {
                // Update track with new path and metric data
                val path = AddressBuilderKt.withRouting(toUpdate.path, category)
                this.path(path)
                this.metrics(path.calculatePathMetrics())
            }
        } }
    }

    /**
     * Enables publishing only when the new permission set contains PUBLISH.
     */
    public override fun onPermissionsChanged(permissions: Set<Permission>) {
        super.onPermissionsChanged(permissions)

        publishSwitch?.let {
            it.isEnabled = permissions.contains(Permission.PUBLISH)
        }
    }

    /**
     * Wires the resume-recording button from the stored copy of the track. While a recording is
     * running, nothing is loaded and no click listener is set. onCreate requires the id argument,
     * so the null check only matters for calls made without it.
     */
    fun loadTrack() {
        val trackId = arguments?.getString(ARG_OOI_ID)

        if (trackId != null) {
            if (TrackingSettings(requireContext()).isRecording()) {
                return
            }
            // The load is asynchronous; updateResumeButton receives its result, null included.
            RepositoryManager.instance(requireContext()).getTracks()
                    .load(trackId)
                    .async(this::updateResumeButton)

            secondaryButton()?.setOnClickListener {
                this@EditTrackModuleFragment.onResumeRecordingClicked(trackId, it)
            }
        }

    }

    private fun updateResumeButton(track: Track?) {
        if (track == null) {
            secondaryButton()?.visibility = View.GONE
            return
        }

        // The button shows only when the resume action reports availability for this track; a null
        // track hides it.
        if (OoiAction.RESUME_RECORDING.isAvailableFor(requireContext(), track)) {
            secondaryButton()?.visibility = View.VISIBLE
        } else {
            secondaryButton()?.visibility = View.GONE
        }
    }

    /**
     * Starts the recorder service with a resume intent for this track, confirms with a toast and
     * closes the module.
     */
    private fun onResumeRecordingClicked(ooiId: String, view: View) {
        val intent = TrackRecorderService.createResumeIntent(requireContext(), ooiId)
        requireContext().startService(intent)
        Toast.makeText(requireContext(), R.string.track_resume_notification, Toast.LENGTH_SHORT)
            .show()
        closeModule()
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observer is bound to lifecycleOwner(), so conversion updates stop when that owner is
        // destroyed.
        convertTrackToRouteViewModel.getState().observe(lifecycleOwner(), Observer { this.onConvertStateChanged(it) })
        // The resume button is set up from the stored track.
        loadTrack()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An id argument is mandatory; without one the fragment fails at creation.
        if (arguments?.getString(ARG_OOI_ID) == null) {
            throw RuntimeException("Cant be started without id argument")
        }

        // A missing origin falls back to EDIT_TRACK, and a missing flag to false.
        origin = arguments?.getSerializable(ARG_ORIGIN) as Origin? ?: Origin.EDIT_TRACK
        showEndTrackingVersion = arguments?.getBoolean(ARG_SHOW_END_TOURTRACKING_VERSION) ?: false

        convertTrackToRouteViewModel = ViewModelProvider(this).get(TourImportViewModel::class.java)
        trackingSettings = TrackingSettings(requireContext())
        if (CacheManager.isAvailable(requireContext())) {
            // The helper registers with the fragment during onCreate and exists only when
            // CacheManager is available.
            healthConnectHelper = HealthConnectHelper().also { it.register(this) }
        }
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The base layout is inflated first; this method only adds to it, and returns null if the
        // base returns null.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        val binding = LayoutBinding(view)

        // The third action button is not used on this screen.
        tertiaryButton()?.visibility = View.GONE

        (binding.root as? CoordinatorLayout)?.also { parent ->

            scrollContainer = parent.findViewById<NestedScrollView?>(R.id.scroll_container).also {
                (it?.layoutParams as? ViewGroup.MarginLayoutParams)?.also { lp ->
                    it?.let {
                        // Gives the scroll container a 22 dp top margin; reassigning the params
                        // makes the change take effect.
                        lp.topMargin = DimensionUtils.dpToPx(requireContext(), 22f)
                        it.layoutParams = lp
                    }
                }
            }
            elevationProfileView = OoiElevationProfileView(requireContext()).also {

                ViewUtils.applyWindowInsets(activity, it)

                // The profile is inserted at the sub-module container's index, just before that
                // container in child order. If the container is missing, indexOfChild gives -1 and
                // addView appends the profile at the end.
                val containerIndex = parent.indexOfChild(parent.findViewById(R.id.fragment_container_sub_module))

                val params = CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

                // ScrollingViewBehavior lays the profile out below the app bar inside the
                // CoordinatorLayout.
                params.behavior = AppBarLayout.ScrollingViewBehavior()
                parent.addView(it, containerIndex, params)
            }
        }

        shortDescriptionEdit = binding.findView<android.widget.EditText>(R.id.edit_track_short_description).also {
            addTextWatcher(it, object : TextWatcherAdapter() {
                public override fun onAfterTextChanged(s: Editable) {
                    // Each text change copies the current texts into a new builder and replaces
                    // only the short text, keeping the long one.
                    editViewModel().bindForm { builder, toUpdate -> with(builder) {
                        texts(MetaBuilderHelper.textsBuilder(toUpdate.texts).shortText(s.toString()).build())
                    } }
                }
            })
        }
        descriptionEdit = binding.findView<android.widget.EditText>(R.id.edit_track_description).also {
            addTextWatcher(it, object : TextWatcherAdapter() {
                public override fun onAfterTextChanged(s: Editable) {
                    // Replaces only the long text of the current texts, keeping the short one.
                    editViewModel().bindForm { builder, toUpdate -> with(builder) {
                        texts(MetaBuilderHelper.textsBuilder(toUpdate.texts).longText(s.toString()).build())
                    } }
                }
            })
        }

        shortDescriptionLayout = binding.findView<FloatingLabelLayout>(R.id.edit_track_short_description_layout).also {
            // Hidden in the end-of-tracking variant.
            it?.visibility = if (showEndTrackingVersion) View.GONE else View.VISIBLE
        }

        categoryButton = binding.findView<SelectionButton>(R.id.selection_button_category).also {
            it?.setOnClickListener {
                onCategoryClicked(it)
            }
        }

        // The undo crop button is built in code with a link-button theme, starts hidden and is
        // inserted as the second child of the content container. onDataChanged decides whether it
        // shows.
        val buttonContext = ContextThemeWrapper(context, R.style.AppTheme_Base_LinkTextButton)
        undoCropButton = StandardButton(buttonContext, null, R.style.Widget_AppCompat_Button_Borderless).also {
            it.text = getString(R.string.undo_crop)
            it.visibility = View.GONE
            it.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.CENTER
            }
            it.setOnClickListener {
                onUndoCropClicked(it)
            }

            binding.findView<LinearLayout>(R.id.content_container)?.addView(it, 1)
        }

        communityHeader = binding.findView<TextView>(R.id.header_community)
        publishSwitch = binding.findView<Switch>(R.id.switch_publish)
        autoPublishSwitch = binding.findView<Switch>(R.id.switch_auto_publish)

        if (showEndTrackingVersion) {
            // The user is read once at view creation; later toggles save updates built from this
            // same user object.
            val user = editTrackViewModel.user.value
            // The holder is a mutable box captured by the listener, so each toggle builds on the
            // value set by the one before.
            val autoPublishTracksSetting = ConsentSettingHolder(
                ConsentSettingsHelper.find(user, "privacy", "consent.privacy.autoPublishTracks")
            )
            val currentSetting = autoPublishTracksSetting.setting

            // The auto-publish switch is offered only when the consent setting exists and is
            // currently off. Otherwise both switches and the community header are hidden.
            if (currentSetting != null && !currentSetting.value) {
                autoPublishSwitch?.text = getString(R.string.tracks_auto_publish)
                autoPublishSwitch?.setOnCheckedChangeListener { button, isChecked ->
                    onAutoPublishChanged(autoPublishTracksSetting, user, button, isChecked)
                }

                autoPublishSwitch?.visibility = View.VISIBLE
                publishSwitch?.visibility = View.GONE
            } else {
                autoPublishSwitch?.visibility = View.GONE
                publishSwitch?.visibility = View.GONE
                communityHeader?.visibility = View.GONE
            }
        } else {
            // Outside the end-of-tracking variant, the publish switch is bound through the base
            // class.
            bindSwitch(publishSwitch, createPublishListener { null })
        }

        // Saves, then either closes the screen or runs the recorder flow.
        primaryButton()?.setOnClickListener {
            openTrackDetailOrFinish()
        }

        return binding.root
    }

    /**
     * Holds the latest consent setting so it can be replaced on each toggle.
     */
    private class ConsentSettingHolder(var setting: ConsentSetting?)

    /**
     * Rebuilds the setting with the switch state and saves a copy of the user that carries it;
     * with a null user nothing is saved.
     */
    private fun onAutoPublishChanged(consentSetting: ConsentSettingHolder,
                                     user: User?,
                                     button: CompoundButton,
                                     isChecked: Boolean) {

        consentSetting.setting = consentSetting.setting?.newBuilder()?.value(isChecked)?.build()

        user?.newBuilder()?.updateConsentSetting(consentSetting.setting)?.build()?.also {
            editTrackViewModel.saveUser(it)
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 13 is handled: gallery images are suggested when READ_EXTERNAL_STORAGE
        // was granted. If that permission is absent from the result, getOrNull(-1) yields null and
        // nothing happens.
        when (requestCode) {
            13 -> {
                val index = permissions.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                val result = grantResults.getOrNull(index)
                if (result == PackageManager.PERMISSION_GRANTED) {
                    suggestGalleryImages()
                }
            }
        }
    }

    public override fun onSaveSucceeded() {
        super.onSaveSucceeded()

        // Bike mode is turned on when the category's map overlays include CYCLING or MTB, or its
        // routing category name is racingBike, and off otherwise. A missing category gives an
        // empty overlay list.
        val mapOverlays = (editViewModel().ooiData.value as? Track)?.category?.mapOverlays ?: listOf()

        trackingSettings.setBikeMode(mapOverlays.contains(MapOverlayType.CYCLING) || mapOverlays.contains(MapOverlayType.MTB) ||
                (((editViewModel().ooiData.value as? Track)?.category as? CategoryTree)?.routing?.categoryName == "racingBike"))

        // After a recorder save, the community screen receives the new track id with the
        // new_track_saved action. It goes through the login source selection, or, when that
        // returns false, the community fragment is opened directly.
        if (origin == Origin.TRACK_RECORDER) {
            val intent = Intent()
            intent.putExtra("ooi_id", (editViewModel().ooiData.value as? Track)?.id)
            intent.action = "new_track_saved"

            if (!navigator.selectLoginSource(LoginSource.COMMUNITY, intent)) {
                navigator.openFragmentWithIntent(
                    CommunityFragment.newInstance(),
                    intent, null
                )
            }
        }
    }


    /**
     * Stores the track view model for track-only calls and returns it as the generic edit view
     * model.
     */
    public override fun createViewModel(): EditOoiViewModel<Track, Track.Builder> {
        editTrackViewModel = ViewModelProvider(this).get(TrackEditViewModel::class.java)
        return editTrackViewModel
    }

    /**
     * Where the editor was opened from; the recorder origin adds the export, app review and
     * community steps.
     */
    enum class Origin {
        TRACK_RECORDER,
        EDIT_TRACK,
    }

    companion object {
        private const val ARG_OOI_ID = "ooi_id"
        private const val ARG_SHOW_END_TOURTRACKING_VERSION = "show_end_tracking_version"
        private const val ARG_ORIGIN ="arg_origin"
        private const val KEY_GALLERY_IMAGES_DIALOG = "end_track_found_images_in_gallery_dialog  "
        private const val KEY_GALLERY_IMAGES_KNOWLEDGE_PAGE = "end_track_found_images_in_gallery_knowledge_page"

        /**
         * Packs the id, the end-of-tracking flag and the origin into the arguments that onCreate
         * reads; the id is required there.
         */
        @JvmStatic
        fun create(trackId: String, origin: Origin, withTourTracking: Boolean): EditTrackModuleFragment {
            val args = Bundle()
            args.putString(ARG_OOI_ID, trackId)
            args.putBoolean(ARG_SHOW_END_TOURTRACKING_VERSION, withTourTracking)
            args.putSerializable(ARG_ORIGIN, origin)

            return EditTrackModuleFragment().also {
                it.arguments = args
            }
        }

        /**
         * Opens the standard variant, without the end-of-tracking layout.
         */
        @JvmStatic
        public fun newInstance(trackId: String, origin: Origin): EditTrackModuleFragment {
            return create(trackId, origin, false)
        }
    }
}
