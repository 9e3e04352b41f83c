/*
 * Edits one image object in a form backed by ImageEditViewModel, with a preview above the form and
 * a publish switch that the PUBLISH permission gates. Child screens report back through listener
 * callbacks: the geometry picker, and the licence screen for source, author and licence. Each
 * result becomes a builder action passed to bindForm, which sets the image's point or rebuilds its
 * meta. In standalone mode, save and apply go to the base class. Otherwise the current image and
 * its id go to the injected ImageResultListener and the module closes. The arguments written by
 * createWithOptions set the title, the id, the mode and the delete button's visibility.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.License
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Permission
import com.zendelix.sdk.objects.ooi.Source
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.content.verbose.views.OoiPrimaryImageView
import com.zendelix.showcase.framework.BaseFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter
import app.comments.ui.DialogConfig
import app.extensions.MetaBuilderHelper
import app.ui.ImageResultListener
import app.navigation.OoiNavigation
import app.viewmodel.EditOoiViewModel
import app.viewmodel.ImageEditViewModel
import binding.LayoutBinding

class ImageEditFragment : OoiEditBaseFragment<Image, Image.Builder>(),
    GeometryPickerFragment.GeometryPickedListener,
    EditImageLicenseFragment.EditImageLicenseListener {

    /**
     * Created in onCreateView and null before that, so onDataChanged skips binding until the view
     * exists.
     */
    private var primaryImageView: OoiPrimaryImageView? = null

    /**
     * Its checked state follows the image's workflow state, and its enabled state follows the
     * PUBLISH permission.
     */
    private var publishSwitch: Switch? = null

    /**
     * Filled by BaseFragment injection. If it stays null, non-standalone save and apply still
     * close the module but deliver nothing.
     */
    @BaseFragment.InjectField
    private var presenter: ImageResultListener? = null

    override val layoutRes = R.layout.layout_edit_image

    override val resetAlertRes = com.zendelix.navigation.R.string.alert_reset_generic

    override val deleteAlertRes = com.zendelix.navigation.R.string.alert_delete_text

    override val shouldConfirmExit = false

    override val showsImages = false

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the edit state lasts through
     * configuration changes but not past the fragment.
     */
    public override fun createViewModel(): EditOoiViewModel<Image, Image.Builder> {
        return ViewModelProvider(this).get(ImageEditViewModel::class.java)
    }

    override fun shouldShowDeleteButton(): Boolean {
        // Reading the argument with getBoolean defaults to false, and null arguments compare as
        // not true, so the button is hidden only when the caller asked for that explicitly.
        return super.shouldShowDeleteButton() && arguments?.getBoolean("hide_delete_button") != true
    }

    override fun onPermissionsChanged(permissions: Set<Permission>) {
        super.onPermissionsChanged(permissions)

        // An empty permission set disables the switch, and so does any set without PUBLISH.
        publishSwitch?.isEnabled = permissions.contains(Permission.PUBLISH)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the base class inflates nothing, this returns null and no preview, buttons or switch
        // get wired.
        return super.onCreateView(inflater, container, savedInstanceState)?.let {
            val layout = LayoutBinding(it)
            val contentContainer = layout.findView<ViewGroup>(R.id.content_container)

            // Index 0 places the preview before every existing child of the content container,
            // above the form fields.
            primaryImageView = OoiPrimaryImageView(requireContext())
                .also { view ->
                    contentContainer?.addView(view, 0)
                }

            val editButton = layout.findView<SelectionButton>(R.id.edit_button)
            val tipsButton = layout.findView<SelectionButton>(R.id.tips_button)

            editButton.setOnClickListener { view -> onEditButtonClicked(view) }
            tipsButton.setOnClickListener { view -> onTipsButtonClicked(view) }

            primaryButton()?.visibility = View.GONE

            publishSwitch = layout.findView<Switch>(R.id.switch_publish)
            registerPermissionView(publishSwitch, requiredPermissions())

            layout.root
        }
    }

    override fun onSaveClicked() {
        // Outside standalone mode the edited image is handed back to the listener instead of being saved
        if (!isStandaloneMode()) {
            val newOoi = editViewModel().ooiData.value
            // The id from the arguments wins. The current image's id is used only when the
            // arguments are missing or hold no id.
            val id = arguments?.getString("ooi_id") ?: newOoi?.id

            presenter?.onImageResult(id, newOoi)

            closeModule()
        } else {
            super.onSaveClicked()
        }
    }

    /**
     * Uses the same hand-off as onSaveClicked, so outside standalone mode apply and save behave
     * identically.
     */
    override fun onApplyClicked() {
        if (!isStandaloneMode()) {
            val newOoi = editViewModel().ooiData.value
            val id = arguments?.getString("ooi_id") ?: newOoi?.id

            presenter?.onImageResult(id, newOoi)

            closeModule()
        } else {
            super.onApplyClicked()
        }
    }

    override fun onDataChanged(image: Image?) {
        // A null emission is ignored, so the preview and the switch keep the last bound image.
        if (image == null) {
            return
        }

        primaryImageView?.bind(OAX(requireContext()), OAGlide.with(this),
            OoiFormatter.create(requireContext()), image,
        )

        publishSwitch?.also {
            // A null meta or a null workflow leaves the switch unchecked, as does any state other
            // than PUBLISHED.
            it.isChecked = image.meta?.workflow == Meta.WorkflowState.PUBLISHED
        }
    }

    private fun onEditButtonClicked(view: View) {
        // Does nothing until the view model holds an image.
        val newOoi = editViewModel().ooiData.value ?: return

        // The target fragment lets the licence screen report back through the EditImageLicenseListener.
        navigator.openFragment(EditImageLicenseFragment.create(newOoi).also { it.setTargetFragment(this, 0) }, null)
    }

    private fun onTipsButtonClicked(view: View) {
        OoiNavigation.openPage(this,
            DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.CONTENT_IMAGE_RIGHTS))
    }

    override fun openGeometryPicker() {
        // The picker opens in POINT mode with the current point preset. Its result comes back
        // through onGeometryPicked, because this fragment is set as its target.
        val newOoi = editViewModel().ooiData.value ?: return

        val fragmentPicker = GeometryPickerFragment.newInstance(GeometryPickerFragment.PickerType.POINT, newOoi.point)
        fragmentPicker.setTargetFragment(this, 0)

        navigator.openFragment(fragmentPicker, null)
    }

    override fun onGeometryPicked(fragment: GeometryPickerFragment, geoJson: GeoJson) {
        editViewModel().bindForm(PointUpdateAction(geoJson))
    }

    override fun onSourceChanged(imageId: String, value: String?) {
        // Null or whitespace-only input clears the source. For example, "  " becomes null, while
        // "Photo archive" becomes a Source with that name.
        val newSource = if (value != null && !value.isBlank()) Source.builder().name(value).build() else null

        editViewModel().bindForm(SourceUpdateAction(newSource))
    }

    override fun onAuthorChanged(imageId: String, value: String?) {
        // Applies the same blank-to-null rule as onSourceChanged, but to the author.
        val newAuthor = if (value != null && !value.isBlank()) Author.builder().name(value).build() else null

        editViewModel().bindForm(AuthorUpdateAction(newAuthor))
    }

    override fun onLicenseChanged(imageId: String, license: License?) {
        editViewModel().bindForm(LicenseUpdateAction(license))
    }

    /**
     * Defaults to true when the argument is absent or arguments is null, so newInstance and bare
     * instances save through the base class.
     */
    private fun isStandaloneMode() = arguments?.getBoolean("standalone_mode", true) ?: true

    /**
     * Each action class receives the form builder and the current image when bindForm runs it, and
     * writes one field.
     */
    private class PointUpdateAction(
        private val json: GeoJson,
    ) : (Image.Builder, Image) -> Unit {
        override fun invoke(fb: Image.Builder, ooi: Image) {
            fb.point(json.point)
        }
    }

    private class SourceUpdateAction(private val source: Source?) : (Image.Builder, Image) -> Unit {
        override fun invoke(fb: Image.Builder, ooi: Image) {
            // Builds the new meta from the image's current meta and sets only the source. The
            // author and licence actions follow the same pattern for their own fields.
            fb.meta(MetaBuilderHelper.builderFrom(ooi.meta).source(source).build())
        }
    }

    private class AuthorUpdateAction(private val author: Author?) : (Image.Builder, Image) -> Unit {
        override fun invoke(fb: Image.Builder, ooi: Image) {
            fb.meta(MetaBuilderHelper.builderFrom(ooi.meta).author(author).build())
        }
    }

    private class LicenseUpdateAction(private val license: License?) : (Image.Builder, Image) -> Unit {
        override fun invoke(fb: Image.Builder, ooi: Image) {
            fb.meta(MetaBuilderHelper.builderFrom(ooi.meta).license(license).build())
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(image: Image): ImageEditFragment = createWithOptions(image)

        @JvmStatic
        fun createWithOptions(
            image: Image,
            isStandaloneMode: Boolean = true,
            hideDeleteButton: Boolean = false,
        ): ImageEditFragment {
            // The keys written here are read back in this class: ooi_id by save and apply,
            // standalone_mode by isStandaloneMode, and hide_delete_button by
            // shouldShowDeleteButton.
            val args = Bundle().apply {
                putInt("module_title_id", com.zendelix.navigation.R.string.edit_image)
                putString("ooi_id", image.id)
                putBoolean("standalone_mode", isStandaloneMode)
                BundleUtils.put(this, "image", image)
                putBoolean("hide_delete_button", hideDeleteButton)
            }

            return ImageEditFragment().apply {
                arguments = args
            }
        }
    }
}
