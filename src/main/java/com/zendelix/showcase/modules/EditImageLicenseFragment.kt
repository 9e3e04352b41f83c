/*
 * Lets the user pick an image's license, author and source, and reports each choice to an optional
 * EditImageLicenseListener together with the image id. Starting values come from
 * savedInstanceState when present, otherwise from the arguments written by create. onCreateView
 * wires the radio buttons and sets the starting selection without notifying. onActivityCreated
 * then fills author and source hints from the loaded user and builds the license options once the
 * view model's list arrives. A null license id, author or source stands for the default terms, "no
 * author" or "no source", both in the fields and in listener calls.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import app.extensions.ViewHierarchy
import app.viewmodel.ImageLicensesViewModel
import com.zendelix.sdk.objects.ooi.License
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import dialogs.ActionDialogs
import binding.LayoutBinding
import utils.TextWatcherAdapter
import widgets.LicenseOptionView

class EditImageLicenseFragment : AppFragment() {

    /**
     * Assigned in onCreate, which runs before onActivityCreated observes it.
     */
    private lateinit var viewModel: ImageLicensesViewModel

    @BaseFragment.InjectField
    private var listener: EditImageLicenseListener? = null

    /**
     * Empty when the arguments carry no image id.
     */
    private lateinit var imageId: String
    /**
     * Null selects the leading default-terms option, whose tag is also null.
     */
    private var currentLicenseId: String? = null
    /**
     * Null means "no author"; onCreateView derives noAuthorSelected from it.
     */
    private var currentAuthorText: String? = null
    private var currentSourceText: String? = null

    private var loadingStateView: LoadingStateView? = null

    private var licenseLayout: LinearLayout? = null

    private var authorEditText: EditText? = null
    /**
     * Decides which author radio button is checked and whether null or text is reported.
     */
    private var noAuthorSelected = false
    private var authorFreeTextButton: RadioButton? = null
    private var noAuthorButton: RadioButton? = null

    private var sourceEditText: EditText? = null
    private var noSourceSelected = false
    private var sourceFreeTextButton: RadioButton? = null
    private var noSourceButton: RadioButton? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without a user or author name the hint becomes an empty string.
        ActionDialogs.loadUser(this) { user ->
            val defaultAuthor = user?.meta?.author?.name ?: ""
            authorEditText?.hint = defaultAuthor
            // Text equal to the default is left out of the field, so it shows only as the hint; a
            // blank field then reports the hint, giving the same value.
            if (currentAuthorText != defaultAuthor) {
                authorEditText?.setText(currentAuthorText)
            }
            // Added after setText, so filling the field programmatically neither reports a change
            // nor clears the "no author" flag.
            authorEditText?.addTextChangedListener(AuthorTextWatcher())

            val defaultSource = user?.meta?.source?.name ?: ""
            sourceEditText?.hint = defaultSource
            if (currentSourceText != defaultSource) {
                sourceEditText?.setText(currentSourceText)
            }
            sourceEditText?.addTextChangedListener(SourceTextWatcher())
        }

        // Stays busy until the observer receives a list or null.
        loadingStateView?.state = LoadingStateView.State.BUSY

        // A null value counts as a load failure and shows a reload action that asks the view model
        // to refresh.
        viewModel.imageLicenses.observe(lifecycleOwner()) { licenses ->
            if (licenses != null) {
                loadingStateView?.state = LoadingStateView.State.IDLE

                licenseLayout?.apply {
                    // Leading option with a null tag for the default terms; choosing it reports a
                    // null license.
                    val gLicenseOptionView = LicenseOptionView(requireContext())
                    gLicenseOptionView.text = getString(com.zendelix.navigation.R.string.license_licenseType_oaTerms)
                    gLicenseOptionView.setRadioButton(currentLicenseId == null)
                    gLicenseOptionView.tag = null
                    gLicenseOptionView.setOnClickListener {
                        currentLicenseId = null
                        updateLicenseRadioButtons()
                        listener?.onLicenseChanged(imageId, null)
                    }
                    addView(gLicenseOptionView)
                }

                for (license in licenses) {
                    licenseLayout?.apply {
                        val licenseOptionView = LicenseOptionView(requireContext())
                        licenseOptionView.text = license.title
                        // The tag holds the license id that updateLicenseRadioButtons compares
                        // against.
                        licenseOptionView.tag = license.id
                        licenseOptionView.setRadioButton(license.id == currentLicenseId)
                        licenseOptionView.setOnClickListener {
                            currentLicenseId = license.id
                            updateLicenseRadioButtons()
                            // The reported License carries only the id and the title as its short
                            // title.
                            listener?.onLicenseChanged(
                                imageId,
                                License.builder()
                                    .id(license.id)
                                    .shortTitle(license.title)
                                    .build()
                            )
                        }

                        addView(licenseOptionView)
                    }
                }

                // Re-syncs all checks against currentLicenseId after every option is added.
                updateLicenseRadioButtons()
            } else {
                loadingStateView?.state = LoadingStateView.State.ERRONEOUS
                loadingStateView?.setOnReloadClickListener { viewModel.refreshImageLicenses() }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ImageLicensesViewModel::class.java)

        // The two-argument getString only covers a missing key; the Elvis also covers missing
        // arguments.
        imageId = arguments?.getString(ARG_OOI_ID, "") ?: ""
        // Saved state wins over arguments, so a choice made before recreation is kept.
        currentLicenseId = savedInstanceState?.getString(STATE_CURRENT_LICENSE_ID)
            ?: arguments?.getString(ARG_CURRENT_LICENSE_ID)
        currentAuthorText = savedInstanceState?.getString(STATE_CURRENT_AUTHOR_TEXT)
            ?: arguments?.getString(ARG_CURRENT_AUTHOR_TEXT)
        currentSourceText = savedInstanceState?.getString(STATE_CURRENT_SOURCE_TEXT)
            ?: arguments?.getString(ARG_CURRENT_SOURCE_TEXT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =
                LayoutBinding.inflate(R.layout.fragment_edit_image_license_module, inflater, container)
        setupToolbar(binding.findView(R.id.toolbar))

        loadingStateView = binding.findView(R.id.loading_state)
        licenseLayout = binding.findView(R.id.license_layout)

        // Example: an image without an author name gives null text, so "no author" starts checked.
        noAuthorSelected = currentAuthorText == null
        authorEditText = binding.findView(R.id.author)
        authorFreeTextButton = binding.findView(R.id.checkbox_author_free_text)
        noAuthorButton = binding.findView(R.id.checkbox_no_author)

        authorFreeTextButton?.setOnClickListener { onAuthorFreeTextClick(it) }
        noAuthorButton?.setOnClickListener { onNoAuthorClick(it) }

        // False so that building the view sends nothing to the listener.
        updateAuthorSelection(false)

        noSourceSelected = currentSourceText == null
        sourceEditText = binding.findView(R.id.source)
        sourceFreeTextButton = binding.findView(R.id.checkbox_source_free_text)
        noSourceButton = binding.findView(R.id.checkbox_no_source)

        sourceFreeTextButton?.setOnClickListener { onSourceFreeTextClick(it) }
        noSourceButton?.setOnClickListener { onNoSourceClick(it) }

        updateSourceSelection(false)

        val view = binding.root
        setupRootView(view)
        return view
    }

    private fun onAuthorFreeTextClick(view: View) {
        noAuthorSelected = false
        updateAuthorSelection()
    }

    private fun onNoAuthorClick(view: View) {
        noAuthorSelected = true
        updateAuthorSelection()
    }

    /**
     * Sets both radio buttons from noAuthorSelected; when notify is true it reports null for "no
     * author", otherwise the typed text, or the hint when the text is null or blank.
     */
    fun updateAuthorSelection(notify: Boolean = true) {
        if (noAuthorSelected) {
            // Focus is dropped so the field no longer looks active while "no author" is checked.
            authorEditText?.clearFocus()
            authorFreeTextButton?.isChecked = false
            noAuthorButton?.isChecked = true

            if (notify) {
                listener?.onAuthorChanged(imageId, null)
            }
        } else {
            authorFreeTextButton?.isChecked = true
            noAuthorButton?.isChecked = false

            if (notify) {
                // Without typed text the hint (the user's default author) is used
                val newAuthor = if (currentAuthorText.isNullOrBlank()) authorEditText?.hint?.toString() else currentAuthorText
                listener?.onAuthorChanged(imageId, newAuthor)
            }
        }
    }

    fun updateLicenseRadioButtons() {
        // Only LicenseOptionView children are touched. A non-String tag reads as null and so is
        // checked whenever currentLicenseId is null.
        licenseLayout?.let { ViewHierarchy.childViews(it) }?.forEach { child ->
            if (child is LicenseOptionView) {
                child.setRadioButton((child.tag as? String) == currentLicenseId)
            }
        }
    }

    /**
     * Any edit, including clearing the field, switches to free text and reports it; an empty field
     * reports the hint.
     */
    private inner class AuthorTextWatcher : TextWatcherAdapter() {
        override fun onAfterTextChanged(editable: Editable) {
            currentAuthorText = editable.toString()
            noAuthorSelected = false
            updateAuthorSelection()
        }
    }

    private fun onSourceFreeTextClick(view: View) {
        noSourceSelected = false
        updateSourceSelection()
    }

    private fun onNoSourceClick(view: View) {
        noSourceSelected = true
        updateSourceSelection()
    }

    /**
     * Same rules as updateAuthorSelection, applied to the source fields and noSourceSelected.
     */
    fun updateSourceSelection(notify: Boolean = true) {
        if (noSourceSelected) {
            sourceEditText?.clearFocus()
            sourceFreeTextButton?.isChecked = false
            noSourceButton?.isChecked = true

            if (notify) {
                listener?.onSourceChanged(imageId, null)
            }
        } else {
            sourceFreeTextButton?.isChecked = true
            noSourceButton?.isChecked = false

            if (notify) {
                // Without typed text the hint (the user's default source) is used
                val newSource =
                    if (currentSourceText.isNullOrBlank()) sourceEditText?.hint?.toString() else currentSourceText
                listener?.onSourceChanged(imageId, newSource)
            }
        }
    }

    private inner class SourceTextWatcher : TextWatcherAdapter() {
        override fun onAfterTextChanged(editable: Editable) {
            // As with the author, editing overrides a chosen "no source".
            currentSourceText = editable.toString()
            noSourceSelected = false
            updateSourceSelection()
        }
    }

    /**
     * A null license, author or source means the default terms, no author or no source.
     */
    interface EditImageLicenseListener {
        fun onLicenseChanged(imageId: String, license: License?)

        fun onAuthorChanged(imageId: String, author: String?)

        fun onSourceChanged(imageId: String, source: String?)
    }

    companion object {
        private const val ARG_OOI_ID = "ooi_id"
        private const val ARG_CURRENT_LICENSE_ID = "current_license_id"
        private const val ARG_CURRENT_AUTHOR_TEXT = "current_author_text"
        private const val ARG_CURRENT_SOURCE_TEXT = "current_source_text"

        /**
         * These share their strings with the argument keys but are read from savedInstanceState,
         * not from the arguments.
         */
        private const val STATE_CURRENT_LICENSE_ID = "current_license_id"
        private const val STATE_CURRENT_AUTHOR_TEXT = "current_author_text"
        private const val STATE_CURRENT_SOURCE_TEXT = "current_source_text"

        @JvmStatic
        fun create(image: Image): EditImageLicenseFragment = EditImageLicenseFragment()
            .apply {
                arguments = Bundle().apply {
                    putInt("module_title_id", com.zendelix.navigation.R.string.license_information)
                    putString(ARG_OOI_ID, image.id)
                    putString(ARG_CURRENT_LICENSE_ID, image.meta?.license?.id)
                    putString(ARG_CURRENT_AUTHOR_TEXT, image.meta?.author?.name)
                    putString(ARG_CURRENT_SOURCE_TEXT, image.meta?.source?.name)
                }
            }
    }
}
