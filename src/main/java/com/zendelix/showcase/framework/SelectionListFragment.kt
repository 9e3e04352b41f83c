/*
 * Builds a scrolling column of radio buttons or check boxes from the Parcelable items in its
 * arguments, with an optional title and search field above them. The items and rows lists are
 * filled in the same order, and click handling and filtering both rely on index i of one matching
 * index i of the other. Selection state lives on the Item objects. Each click updates them, resets
 * every row's check mark from them and passes the current selection to the SelectionChangeListener
 * that BaseFragment.findCallback finds. When closing on select is set, a single-select click pops
 * the back stack.
 */
package com.zendelix.showcase.framework

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

/**
 * A list of entries to choose one (single select) or several of, with a search field for long
 * lists. Each change goes to the SelectionChangeListener among the fragment's parents.
 */
class SelectionListFragment : BaseFragment() {

    interface SelectionChangeListener {
        fun onSelectionChanged(selectionListFragment: SelectionListFragment, item: SelectionItem.Item, isSelected: Boolean,
                               selectedItems: List<SelectionItem.Item>)
    }

    private lateinit var items: List<SelectionItem.Item>
    private val rows = mutableListOf<CompoundButton>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // The view can be created again, and rows left from an earlier pass would break the index
        // match with items.
        rows.clear()
        @Suppress("DEPRECATION")
        items = args.getParcelableArrayList<SelectionItem.Item>(ARG_ITEMS).orEmpty()
        val single = args.getBoolean(ARG_SINGLE)
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (args.getBoolean(ARG_SHOW_TITLE)) {
            list.addView(TextView(context).apply { text = args.getString(ARG_TITLE) })
        }
        if (args.getBoolean(ARG_SEARCH)) {
            list.addView(EditText(context).apply {
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    // A null text counts as empty, and every title contains "", so clearing the
                    // field shows all rows again.
                    override fun afterTextChanged(s: Editable?) = filter(s?.toString().orEmpty())
                })
            })
        }
        items.forEach { item ->
            val row = (if (single) RadioButton(context) else CheckBox(context)).apply {
                text = item.title
                isChecked = item.isSelected
                // The click handler decides the state rather than the button's own toggle, because
                // onRowClicked rewrites every row's check mark. That is what keeps just one radio
                // button checked, since they share no RadioGroup.
                setOnClickListener { onRowClicked(item, single) }
            }
            rows += row
            list.addView(row)
        }
        return ScrollView(context).apply { addView(list) }
    }

    private fun onRowClicked(item: SelectionItem.Item, single: Boolean) {
        // Single select always selects, so clicking the selected row keeps it selected. Multi
        // select toggles the row.
        val selected = if (single) true else !item.isSelected
        if (single) {
            items.forEach { it.isSelected = false }
        }
        item.isSelected = selected
        // For example, in single select with A selected, a click on B clears A, sets B, and both
        // rows are redrawn to match.
        items.forEachIndexed { index, each -> rows[index].isChecked = each.isSelected }
        // With no listener found, the change only shows on screen. selectedItems is a new list in
        // item order.
        BaseFragment.findCallback(this, SelectionChangeListener::class.java)
            ?.onSelectionChanged(this, item, selected, items.filter { it.isSelected })
        if (single && requireArguments().getBoolean(ARG_CLOSE_ON_SELECT)) {
            parentFragmentManager.popBackStack()
        }
    }

    private fun filter(text: String) {
        items.forEachIndexed { index, item ->
            rows[index].visibility = if (item.title.orEmpty().contains(text, ignoreCase = true)) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val ARG_ITEMS = "items"
        private const val ARG_SINGLE = "single_select"
        private const val ARG_SEARCH = "search_enabled"
        private const val ARG_SHOW_TITLE = "show_title"
        private const val ARG_CLOSE_ON_SELECT = "close_on_select"
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(items: List<SelectionItem.Item>, singleSelect: Boolean, searchEnabled: Boolean, showTitle: Boolean,
                        closeOnSelect: Boolean, title: String?): SelectionListFragment =
            SelectionListFragment().apply {
                arguments = Bundle().apply {
                    // The list is copied into an ArrayList because the Bundle stores only that
                    // type.
                    putParcelableArrayList(ARG_ITEMS, ArrayList(items))
                    putBoolean(ARG_SINGLE, singleSelect)
                    putBoolean(ARG_SEARCH, searchEnabled)
                    putBoolean(ARG_SHOW_TITLE, showTitle)
                    putBoolean(ARG_CLOSE_ON_SELECT, closeOnSelect)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
