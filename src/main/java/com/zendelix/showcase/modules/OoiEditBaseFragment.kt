package com.zendelix.showcase.modules

import android.content.DialogInterface
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.extensions.MetaBuilderHelper
import app.forms.EditImagesFragment
import app.ui.ImageResultListener
import app.viewmodel.EditOoiViewModel
import binding.LayoutBinding
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.snippet.Ooi
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import dialogs.AlertDialogBuilder
import utils.TextWatcherAdapter

/**
 * Base of the screens that edit one object (T, built with V): a toolbar, the object's title field
 * and the subclass's form ([layoutRes]) in a scrolling content container, a save (primary), a free (secondary) and a delete
 * (tertiary) button. The object comes from [createViewModel]; each change of it is bound through
 * [onDataChanged] and [onPermissionsChanged], and the view model's navigation events close the
 * screen through [onNavigationEvent].
 */
abstract class OoiEditBaseFragment<T : OoiDetailed, V : OoiDetailedBuilder<V, T>> : AppFragment(),
    AlertDialogBuilder.DialogListener, ImageResultListener {

    /** The form inflated into the content container. */
    abstract val layoutRes: Int

    /** Text of the delete confirmation. */
    open val deleteAlertRes: Int = R.string.alert_delete_text

    /** Text of the confirmation that drops unsaved changes when leaving. */
    open val resetAlertRes: Int = R.string.alert_reset_generic

    /** Question asked when leaving with unsaved changes (yes saves, no drops them); -1 asks [resetAlertRes]. */
    open val saveAlertRes: Int = -1

    /** Label of the delete button. */
    open val deleteButtonRes: Int = R.string.delete

    /** Whether leaving with unsaved changes asks first. */
    open val shouldConfirmExit: Boolean = true

    /** Whether the form shows the object's images: the image strip, whose "add" cell opens the image picker. */
    open val showsImages: Boolean = true

    /** The image strip's actions change the object's images; an image is edited in the image editor, which reports to [onImageResult]. */
    private val imagesListener = object : EditImagesFragment.Listener {
        override fun onImageUriAdded(fragment: EditImagesFragment, uri: Uri?, location: Location?) {
            uri ?: return
            editViewModel().resolveUri(uri.toString()) { editViewModel().addImageWhenReady(it) }
        }

        override fun onImageAction(fragment: EditImagesFragment?, imageId: String?, action: EditImagesFragment.ImageAction?) {
            val image = editViewModel().ooiData.value?.images?.firstOrNull { it.id == imageId } ?: return
            when (action) {
                EditImagesFragment.ImageAction.EDIT -> navigator.openFragment(
                    ImageEditFragment.createWithOptions(image, false).also { it.setTargetFragment(this@OoiEditBaseFragment, 0) }, null)
                EditImagesFragment.ImageAction.REMOVE -> editViewModel().removeImageWhenReady(image)
                else -> Unit
            }
        }

        override fun onSeeAllRequested(fragment: EditImagesFragment) {}

        override fun onImagesChanged(fragment: EditImagesFragment?, images: List<Image?>?) {
            images?.filterNotNull()?.forEach { editViewModel().addImageWhenReady(it) }
        }
    }

    override fun onImageResult(updateType: String?, image: Image?) {
        image?.let { editViewModel().updateImage(it) }
    }

    private var viewModel: EditOoiViewModel<T, V>? = null
    private var binding: LayoutBinding? = null
    private var loadingStateView: LoadingStateView? = null
    private val permissionViews = mutableListOf<Pair<View, Set<Permission>>>()

    /** True while [onDataChanged] runs, so that filling the form is not taken for an edit. */
    private var isBinding = false

    abstract fun createViewModel(): EditOoiViewModel<T, V>

    /** The view model of the edited object, initialized with the "ooi_id" argument. */
    fun editViewModel(): EditOoiViewModel<T, V> = viewModel ?: createViewModel().also {
        viewModel = it
        it.initialize(arguments?.getString(ARG_OOI_ID), arguments)
    }

    /** Binds the edited object to the form; null while nothing is loaded. */
    open fun onDataChanged(data: T?) {}

    /** Enables each registered view whose permissions the object grants. */
    open fun onPermissionsChanged(permissions: Set<Permission>) {
        for ((view, required) in permissionViews) {
            view.isEnabled = permissions.containsAll(required)
        }
    }

    /** The permissions that editing the object needs. */
    open fun requiredPermissions(): Set<Permission> = setOf(Permission.UPDATE)

    /** Enables [view] only while the object grants all of [permissions]. */
    fun registerPermissionView(view: View?, permissions: Set<Permission>) {
        view ?: return
        permissionViews.add(view to permissions)
        view.isEnabled = currentPermissions().containsAll(permissions)
    }

    private fun currentPermissions(): Set<Permission> =
        editViewModel().ooiData.value?.meta?.permissions?.toSet() ?: emptySet()

    /** An existing object (one opened with an id) can be deleted. */
    open fun shouldShowDeleteButton(): Boolean = arguments?.getString(ARG_OOI_ID) != null

    /** Opens the picker for the object's geometry. */
    open fun openGeometryPicker() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made before the views: a subclass's onCreateView may read it (the track editor its user).
        editViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = LayoutBinding.inflate(R.layout.fragment_ooi_edit_base, inflater, container)
        binding = layout
        inflater.inflate(layoutRes, layout.findView<ViewGroup>(R.id.content_container), true)

        val toolbar = layout.findView<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        toolbar.setNavigationOnClickListener { onBackClicked() }

        loadingStateView = layout.findView(R.id.loading_state)

        // Every object has a title; the subclasses' forms edit the rest.
        addTextWatcher(layout.findView(R.id.edit_text_title), object : TextWatcherAdapter() {
            override fun onAfterTextChanged(editable: Editable) {
                val title = editable.toString()
                editViewModel().bindForm { builder, _ -> (builder as? Ooi.OoiBaseBuilder<*, *>)?.title(title) }
            }
        })

        primaryButton()?.setOnClickListener { onSaveClicked() }
        secondaryButton()?.visibility = View.GONE
        tertiaryButton()?.apply {
            setText(deleteButtonRes)
            visibility = if (shouldShowDeleteButton()) View.VISIBLE else View.GONE
            setOnClickListener { onDeleteClicked() }
        }

        setupRootView(layout.root)
        return layout.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An editor that hides the save button (image, gastronomy) saves from its toolbar.
        if (primaryButton()?.visibility == View.GONE) {
            binding?.findView<Toolbar>(R.id.toolbar)?.menu?.add(R.string.save)
                ?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                ?.setOnMenuItemClickListener { onSaveClicked(); true }
        }

        if (showsImages) {
            (childFragmentManager.findFragmentById(R.id.images_container) as? EditImagesFragment
                ?: EditImagesFragment.newInstance(getString(R.string.images)).also {
                    childFragmentManager.beginTransaction().add(R.id.images_container, it).commit()
                }).listener = imagesListener
        }

        editViewModel().ooiData.observe(viewLifecycleOwner) { data ->
            (childFragmentManager.findFragmentById(R.id.images_container) as? EditImagesFragment)?.setImages(data?.images.orEmpty())
            isBinding = true
            try {
                val titleEdit = binding?.findView<EditText>(R.id.edit_text_title)
                if (titleEdit != null && titleEdit.text.toString() != (data?.title ?: "")) {
                    titleEdit.setText(data?.title)
                }
                updateToolbar()
                onDataChanged(data)
                onPermissionsChanged(data?.meta?.permissions?.toSet() ?: emptySet())
            } finally {
                isBinding = false
            }
        }
        editViewModel().navigationEvents.observe(viewLifecycleOwner) { event ->
            event?.let { onNavigationEvent(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        permissionViews.clear()
        binding = null
        loadingStateView = null
    }

    fun primaryButton(): Button? = binding?.findView(R.id.primary_button)

    fun secondaryButton(): Button? = binding?.findView(R.id.secondary_button)

    fun tertiaryButton(): Button? = binding?.findView(R.id.tertiary_button)

    /** Titles the toolbar with the object's title, else with the screen's title. */
    fun updateToolbar() {
        binding?.findView<Toolbar>(R.id.toolbar)?.title = editViewModel().ooiData.value?.title ?: title
    }

    /** Enables saving while the object can be saved and shows deleting where allowed. */
    fun updateActions() {
        primaryButton()?.isEnabled = editViewModel().isSavable
        tertiaryButton()?.visibility = if (shouldShowDeleteButton()) View.VISIBLE else View.GONE
    }

    fun setLoadingState(state: LoadingStateView.State) {
        loadingStateView?.state = state
    }

    /** Adds [watcher] to [editText]; it is not told about the text that [onDataChanged] sets. */
    fun addTextWatcher(editText: EditText?, watcher: TextWatcher) {
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!isBinding) watcher.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!isBinding) watcher.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable) {
                if (!isBinding) watcher.afterTextChanged(s)
            }
        })
    }

    /** Sets [listener] on [switch]; it is not told about the state that [onDataChanged] sets. */
    fun bindSwitch(switch: CompoundButton?, listener: CompoundButton.OnCheckedChangeListener) {
        switch?.setOnCheckedChangeListener { button, isChecked ->
            if (!isBinding) listener.onCheckedChanged(button, isChecked)
        }
    }

    /**
     * A switch listener that sets the object's workflow to published or draft. [confirmation] may
     * give a text that is asked before publishing; null publishes at once.
     */
    fun createPublishListener(confirmation: () -> String? = { null }): CompoundButton.OnCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { button, isChecked ->
            val question = if (isChecked) confirmation() else null
            if (question == null) {
                setWorkflow(isChecked)
            } else {
                button.isChecked = false
                showDialog(
                    AlertDialogBuilder.builder()
                        .message(question)
                        .positiveButton(getString(R.string.ok))
                        .negativeButton(getString(R.string.cancel))
                        .build(), TAG_PUBLISH_DIALOG
                )
            }
        }

    private fun setWorkflow(published: Boolean) {
        val workflow = if (published) Meta.WorkflowState.PUBLISHED else Meta.WorkflowState.DRAFT
        editViewModel().bindForm { builder, ooi ->
            builder.meta(MetaBuilderHelper.builderFrom(ooi.meta).workflow(workflow).build())
        }
    }

    /** Opens [fragment] over the form, in the sub-module container; back closes it. */
    fun openSubModule(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_sub_module, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** Saves the object, publishing it, and closes the screen once saved. */
    open fun onSaveClicked() {
        editViewModel().saveAndNavigate(EditOoiViewModel.NavigationEvent.CLOSE_SAVED)
    }

    /** Saves the object without publishing it and closes the screen once saved. */
    open fun onApplyClicked() {
        editViewModel().saveAndNavigate(EditOoiViewModel.NavigationEvent.CLOSE_SAVED, false)
    }

    /** Called when a save has ended, before the screen closes. */
    open fun onSaveSucceeded() {}

    open fun onNavigationEvent(navigationEvent: EditOoiViewModel.NavigationEvent) {
        when (navigationEvent) {
            EditOoiViewModel.NavigationEvent.CLOSE_SAVED -> {
                onSaveSucceeded()
                closeModule()
            }
            EditOoiViewModel.NavigationEvent.CLOSE_DELETED -> closeModule()
            EditOoiViewModel.NavigationEvent.EDIT_GEOMETRY -> openGeometryPicker()
            EditOoiViewModel.NavigationEvent.CUSTOM_ACTION, EditOoiViewModel.NavigationEvent.PREVIEW -> Unit
        }
    }

    private fun onDeleteClicked() {
        showDialog(
            AlertDialogBuilder.builder()
                .message(getString(deleteAlertRes))
                .positiveButton(getString(R.string.delete))
                .negativeButton(getString(R.string.cancel))
                .build(), TAG_DELETE_DIALOG
        )
    }

    /** Back with unsaved changes asks whether to save ([saveAlertRes]) or drop them, unless [shouldConfirmExit] is off. */
    private fun onBackClicked() {
        if (!handleBackPress()) {
            closeModule()
        }
    }

    override fun handleBackPress(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        if (shouldConfirmExit && viewModel?.hasPendingChanges == true) {
            val askSave = saveAlertRes != -1
            showDialog(
                AlertDialogBuilder.builder()
                    .message(getString(if (askSave) saveAlertRes else resetAlertRes))
                    .positiveButton(getString(if (askSave) R.string.button_yes else R.string.ok))
                    .negativeButton(getString(if (askSave) R.string.button_no else R.string.cancel))
                    .build(), if (askSave) TAG_SAVE_DIALOG else TAG_RESET_DIALOG
            )
            return true
        }
        return false
    }

    override fun onDialogResult(dialog: AlertDialogBuilder, which: Int) {
        if (dialog.tag == TAG_SAVE_DIALOG && which == DialogInterface.BUTTON_NEGATIVE) {
            closeModule()
        }
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return
        }
        when (dialog.tag) {
            TAG_DELETE_DIALOG -> editViewModel().deleteOoi()
            TAG_RESET_DIALOG -> closeModule()
            TAG_SAVE_DIALOG -> editViewModel().saveAndNavigate(EditOoiViewModel.NavigationEvent.CLOSE_SAVED)
            TAG_PUBLISH_DIALOG -> setWorkflow(true)
        }
    }

    companion object {
        const val ARG_OOI_ID = "ooi_id"
        private const val TAG_DELETE_DIALOG = "ooi_edit_delete_dialog"
        private const val TAG_RESET_DIALOG = "ooi_edit_reset_dialog"
        private const val TAG_SAVE_DIALOG = "ooi_edit_save_dialog"
        private const val TAG_PUBLISH_DIALOG = "ooi_edit_publish_dialog"
    }
}
