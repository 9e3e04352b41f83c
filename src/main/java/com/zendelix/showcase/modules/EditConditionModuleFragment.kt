package com.zendelix.showcase.modules

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.extensions.MetaBuilderHelper
import app.extensions.toApiLocation
import app.viewmodel.ConditionEditViewModel
import app.viewmodel.EditOoiViewModel
import binding.LayoutBinding
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Condition
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import location.LastLocationProvider
import utils.TextViewUtils
import utils.TextWatcherAdapter
import com.zendelix.navigation.R as NavigationR

/**
 * Edit screen for a condition report (a new one when no id is given) about a content: the title
 * (from the base) and the report's text; the content it reports on is named above the form.
 */
class EditConditionModuleFragment : OoiEditBaseFragment<Condition, Condition.Builder>() {

    private var longTextEdit: EditText? = null

    override val layoutRes: Int get() = R.layout.layout_edit_condition

    override fun createViewModel(): EditOoiViewModel<Condition, Condition.Builder> =
        ViewModelProvider(this).get(ConditionEditViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val layoutBinding = LayoutBinding(rootView)

        val parentTitle = layoutBinding.findView<TextView>(R.id.condition_parent_title)
        val parentId = arguments?.getString(ARG_PARENT_ID)
        parentId?.let {
            (editViewModel() as ConditionEditViewModel).ooiDetail(parentId).observe(viewLifecycleOwner) {
                parentTitle?.text = it?.title
                givePoint(it?.point)
            }
        }
        if (parentId == null) givePoint(null)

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

    /** A new report is at the content it reports on ([parentPoint]), else at the device's position. */
    private fun givePoint(parentPoint: ApiLocation?) {
        if (arguments?.getString(ARG_OOI_ID) != null) return
        val point = parentPoint ?: LastLocationProvider.getLastLocation(requireContext())?.toApiLocation() ?: return
        editViewModel().bindForm { builder, current -> if (current.point == null) builder.point(point) }
    }

    override fun onDataChanged(data: Condition?) {
        data ?: return
        updateToolbar()
        updateActions()
        TextViewUtils.setText(longTextEdit, data.texts?.long)
    }

    companion object {
        private const val ARG_PARENT_ID = "parent_id"

        /** The editor of condition [conditionId], or of a new report when it is null, about content [parentId] (a new report's subject). */
        @JvmStatic
        fun newInstance(conditionId: String?, parentId: String?): EditConditionModuleFragment = EditConditionModuleFragment().apply {
            arguments = Bundle().apply {
                putInt("module_title_id", NavigationR.string.menu_condition)
                conditionId?.let { putString(ARG_OOI_ID, it) }
                parentId?.let {
                    putString(ARG_PARENT_ID, it)
                    putBundle("initial_args", Bundle().apply { putString("for", "{\"id\": \"$it\"}") })
                }
            }
        }
    }
}
