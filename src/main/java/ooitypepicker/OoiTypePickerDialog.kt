package ooitypepicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.showcase.framework.BaseFragment
import content.OoiTitles

/**
 * Picks the kind of content to search for among the searchable ones, leaving out excluded ones;
 * the choice goes to the OoiTypeSelectListener among the fragment's parents.
 */
class OoiTypePickerDialog : Fragment() {

    interface OoiTypeSelectListener {
        fun onOoiTypesSelected(ooiTypePickerDialog: OoiTypePickerDialog, ooiTypes: @JvmSuppressWildcards List<OoiType>)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val selected = args.getStringArrayList(ARG_SELECTED).orEmpty()
        val excluded = args.getStringArrayList(ARG_EXCLUDED).orEmpty()
        val context = requireContext()
        val list = RadioGroup(context).apply { orientation = LinearLayout.VERTICAL }
        OoiType.values().filter { SearchType.from(it) != null && it.mRawValue !in excluded }.forEach { type ->
            list.addView(RadioButton(context).apply {
                text = getString(OoiTitles.getTypeTitleRes(type))
                isChecked = type.mRawValue in selected
                setOnClickListener { choose(type) }
            })
        }
        return ScrollView(context).apply { addView(list) }
    }

    /** Closes first (when asked to), so that what the listener opens next (such as the category picker) stays. */
    private fun choose(type: OoiType) {
        if (requireArguments().getBoolean(ARG_CLOSE_ON_SELECT)) {
            parentFragmentManager.popBackStack()
        }
        BaseFragment.findCallback(this, OoiTypeSelectListener::class.java)?.onOoiTypesSelected(this, listOf(type))
    }

    companion object {
        private const val ARG_SELECTED = "selected_types"
        private const val ARG_SINGLE = "single_select"
        private const val ARG_CLOSE_ON_SELECT = "close_on_select"
        private const val ARG_EXCLUDED = "excluded_types"

        /** The types are raw values; [selected] and [excluded] may be null (none). */
        @JvmStatic
        fun newInstance(selected: Set<String>?, singleSelect: Boolean, closeOnSelect: Boolean, excluded: Set<String>?): OoiTypePickerDialog =
            OoiTypePickerDialog().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_SELECTED, ArrayList(selected.orEmpty()))
                    putBoolean(ARG_SINGLE, singleSelect)
                    putBoolean(ARG_CLOSE_ON_SELECT, closeOnSelect)
                    putStringArrayList(ARG_EXCLUDED, ArrayList(excluded.orEmpty()))
                }
            }
    }
}
