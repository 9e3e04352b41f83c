/*
 * Edits a gastronomy object through a form whose state lives in a fragment-scoped edit view model.
 * The description field, the category button and the publish switch write user changes into the
 * builder through bindForm, and onDataChanged copies each new object back into those views. The
 * geometry and category pickers are opened as sub-screens and report back through the listener
 * callbacks, which also go through bindForm. For a new entry without a point, onDataChanged opens
 * the point picker once. The forwardToGeometryPicker flag, kept across instance-state saves, stops
 * it from opening again.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import app.categories.CategoryPickerFragment
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.views.LoadingStateView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.extensions.MetaBuilderHelper
import binding.LayoutBinding
import app.detail.CategoryTreeLiveData
import app.viewmodel.EditOoiViewModel
import app.viewmodel.GastronomyViewModel
import utils.TextViewUtils
import utils.TextWatcherAdapter

class GastronomyEditModule : OoiEditBaseFragment<Gastronomy, Gastronomy.Builder>(), GeometryPickerFragment.GeometryPickedListener, CategoryPickerFragment.Listener {

    // Views

    private var descriptionEditText: EditText? = null

    private var categoryButton: SelectionButton? = null

    private var publishSwitch: Switch? = null

    // State

    private var forwardToGeometryPicker: Boolean = true

    // Actions

    private fun onCategoryClicked(view: View) {
        // The picker is limited to the gastronomy tree and is selectable, so its choice comes back
        // through onCategoriesSelected.
        val modal = CategoryPickerFragment.newBuilder()
                .treeType(CategoryTreeLiveData.CategoryTreeType.GASTRONOMY_TREE)
                .title(resources.getString(R.string.choose_category))
                .selectable(true)
                .options(true, true)
                .also {
                    // With no data loaded or no category set, selectedIds is never called and
                    // nothing is preselected; otherwise the single current id is wrapped into a
                    // one-element set.
                    editViewModel().ooiData.value?.category?.let { selected ->
                        it.selectedIds(CollectionUtils.wrapInSet(selected.id))
                    }
                }
                .build()

        openSubModule(modal)
    }

    // Overrides -> OoiEditBaseFragment

    override fun openGeometryPicker() {
        // Without loaded data there is no point to seed the picker with, so nothing opens.
        val gastronomy = editViewModel().ooiData.value ?: return

        val geometryPicker = GeometryPickerFragment.newInstance(GeometryPickerFragment.PickerType.POINT, gastronomy.point)
                .also {
                    // Makes this fragment the picker's target, which is how onGeometryPicked can
                    // be delivered here.
                    it.setTargetFragment(this, 0)
                }

        navigator.openFragment(geometryPicker, null)
    }

    override fun onPermissionsChanged(permissions: Set<Permission>) {
        super.onPermissionsChanged(permissions)

        publishSwitch?.let {
            // The switch is only enabled when the current permission set contains PUBLISH; an
            // empty set disables it.
            it.isEnabled = permissions.contains(Permission.PUBLISH)
        }
    }

    // Overrides -> AppFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fresh fragment starts at true so the picker can be opened once; a restored fragment
        // keeps its saved value, so a picker that was already shown is not opened again.
        forwardToGeometryPicker = savedInstanceState?.getBoolean(KEY_FORWARD_TO_GEOMETRY_PICKER) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates layoutRes; a null view leaves nothing to bind.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val layoutLoader = LayoutBinding(view)

        primaryButton()?.visibility = View.GONE

        // Description

        descriptionEditText = layoutLoader.findView(R.id.edit_text_gastronomy)

        addTextWatcher(descriptionEditText, object : TextWatcherAdapter() {
            override fun onAfterTextChanged(editable: Editable) {
                // Each keystroke writes the same string as both the long text and the teaser text,
                // and builds on the current texts so their other fields are kept.
                editViewModel().bindForm { builder, currentData ->
                    builder.texts(MetaBuilderHelper.textsBuilder(currentData.texts)
                            .longText(editable.toString())
                            .build())
                        .teaserText(editable.toString())
                }
            }
        })

        categoryButton = layoutLoader.findView<SelectionButton>(R.id.button_gastronomy_category)
            ?.apply {
                setOnClickListener { onCategoryClicked(it) }
            }

        // Publish switch

        publishSwitch = layoutLoader.findView(R.id.switch_publish)
        bindSwitch(publishSwitch, createPublishListener())

        // With the DMS flag off, the publish switch and the community header are both hidden,
        // although the switch is still bound.
        if (!resources.getBoolean(R.bool.dms__enabled)) {
            publishSwitch?.visibility = View.GONE
            layoutLoader.findView<View>(R.id.header_community)?.visibility = View.GONE
        }

        return layoutLoader.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_FORWARD_TO_GEOMETRY_PICKER, forwardToGeometryPicker)
        super.onSaveInstanceState(outState)
    }

    // Overridable -> OoiEditBaseFragment

    override fun onDataChanged(gastronomy: Gastronomy?) {
        if (gastronomy == null) return

        // Example: a new entry with point == null, isSavable false and the flag still true opens
        // the picker; once the flag is cleared, later data changes do not.
        val startGeometryPicker = gastronomy.point == null && !editViewModel().isSavable && forwardToGeometryPicker

        if (startGeometryPicker) {
            // The busy state covers the form while the picker is about to open.
            setLoadingState(LoadingStateView.State.BUSY)
        }

        TextViewUtils.setText(descriptionEditText, gastronomy.texts?.long)

        categoryButton?.setSubText(gastronomy.category?.title)

        publishSwitch?.let {
            // Null meta or any workflow other than PUBLISHED leaves the switch unchecked.
            it.isChecked = gastronomy.meta?.workflow == Meta.WorkflowState.PUBLISHED
        }

        // For content not owned by the user, the object's own permissions decide; `== true` treats
        // missing meta or permissions as not allowed.
        if (resources.getBoolean(R.bool.dms__enabled) && !RepositoryManager.instance(requireContext()).utils().isOwnedContent(gastronomy)) {
            publishSwitch?.let {
                it.isEnabled = gastronomy.meta?.permissions?.contains(Permission.PUBLISH) == true
            }
        }

        if (startGeometryPicker) {
            // Cleared before opening, so a data change arriving while the picker opens cannot
            // start it a second time.
            forwardToGeometryPicker = false
            openGeometryPicker()
        }
    }

    override val deleteAlertRes: Int get() {
        return R.string.alert_delete_text
    }

    override val resetAlertRes: Int get() {
        return R.string.alert_reset_generic
    }

    // GeometryPickerFragment.GeometryPickedListener

    override fun onGeometryPicked(geometryPickerFragment: GeometryPickerFragment, geoJson: GeoJson) {
        // Only the point from the picked GeoJson is stored; the rest of the form stays as it is.
        editViewModel().bindForm { builder, _ ->
            builder.point(geoJson.point)
        }
    }

    // CategoryPickerFragment.Listener

    override fun onCategoriesSelected(selectedCategories: List<CategoryTree>) {
        // Empty or multi-item selections are ignored, because the builder holds a single category.
        if (selectedCategories.size == 1) {
            editViewModel().bindForm { builder, _ ->
                builder.category(selectedCategories[0])
            }
        }
    }

    override fun createViewModel(): EditOoiViewModel<Gastronomy, Gastronomy.Builder> {
        return ViewModelProvider(this).get(GastronomyViewModel::class.java)
    }

    override val layoutRes: Int get() {
        return R.layout.layout_edit_gastronomy
    }

    // Companion

    companion object {

        private const val KEY_FORWARD_TO_GEOMETRY_PICKER = "forward_to_geometry_picker"

        @JvmStatic
        @JvmOverloads
        fun newInstance(id: String? = null, location: ApiLocation? = null) = GastronomyEditModule().apply {
            val args = Bundle()
            // The title resource differs for editing an existing entry and creating a new one.
            args.putInt("module_title_id", if (id != null) R.string.poi else R.string.poi_create)

            if (id != null) {
                args.putString("ooi_id", id)
            }

            location?.let {
                // The location travels nested under initial_args and is only added when one was
                // given.
                args.putBundle("initial_args", BundleUtils.put(Bundle(), "location", it))
            }

            arguments = args
        }

    }
}
