package com.zendelix.showcase.modules

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.extensions.MetaBuilderHelper
import app.viewmodel.EditOoiViewModel
import app.viewmodel.FacilityViewModel
import binding.LayoutBinding
import com.zendelix.sdk.objects.ooi.verbose.Facility
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import utils.TextViewUtils
import utils.TextWatcherAdapter

/** Edit screen for a facility over FacilityViewModel: its title (from the base) and description, in the plain title-and-text form. */
class EditFacilityModuleFragment : OoiEditBaseFragment<Facility, Facility.Builder>() {

    private var longTextEdit: EditText? = null

    override val layoutRes: Int get() = R.layout.layout_edit_social_group

    override fun createViewModel(): EditOoiViewModel<Facility, Facility.Builder> =
        ViewModelProvider(this).get(FacilityViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val layoutBinding = LayoutBinding(rootView)
        longTextEdit = layoutBinding.findView(R.id.edit_text_long)
        addTextWatcher(longTextEdit, object : TextWatcherAdapter() {
            override fun onAfterTextChanged(editable: Editable) {
                // Only the long text is replaced; the other text fields are kept.
                editViewModel().bindForm { builder, current ->
                    builder.texts(MetaBuilderHelper.textsBuilder(current.texts).longText(editable.toString()).build())
                }
            }
        })
        return layoutBinding.root
    }

    override fun onDataChanged(data: Facility?) {
        data ?: return
        updateToolbar()
        updateActions()
        TextViewUtils.setText(longTextEdit, data.texts?.long)
    }

    companion object {
        /** The editor of a facility [facilityId]. */
        @JvmStatic
        fun newInstance(facilityId: String): EditFacilityModuleFragment = EditFacilityModuleFragment().apply {
            arguments = Bundle().apply {
                putInt("module_title_id", R.string.details)
                putString(ARG_OOI_ID, facilityId)
            }
        }
    }
}
