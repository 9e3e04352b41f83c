/*
 * Builds a category picker from Builder arguments, loads its tree through CategoryTreeViewModel
 * once the view exists, and renders each category as an indented CheckBox. The checked ids live in
 * selectedIds, which is seeded from saved state or the arguments and saved again on every state
 * save. The CheckBox listeners edit that set, and report turns it into category objects taken from
 * shownTree before it closes the picker. setCategoryTree must follow onCreateView, because it
 * needs the rows layout.
 */
package app.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import app.detail.CategoryTreeLiveData
import app.viewmodel.CategoryTreeViewModel
import binding.LayoutBinding
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import dimensions.DimensionUtils

/**
 * Picks categories of a category tree: one row per category (with the sub-categories, indented,
 * when they are included), checked for the preselected ids. Choosing a row of a single-choice
 * picker reports it at once; a multi-choice picker reports its checked rows when the toolbar's done
 * action is chosen. Either way the [Listener] (the parent or target fragment) gets the categories
 * and the picker closes.
 */
class CategoryPickerFragment : AppFragment() {

    interface Listener {
        fun onCategoriesSelected(selectedCategories: @JvmSuppressWildcards List<CategoryTree>)
    }

    @BaseFragment.InjectField
    private var listener: Listener? = null

    /**
     * Insertion-ordered set of checked ids; it may hold ids that are not in the shown tree, and
     * report drops those.
     */
    private val selectedIds = linkedSetOf<String>()
    private var rowsLayout: LinearLayout? = null
    private var loadingStateView: LoadingStateView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val saved = savedInstanceState?.getStringArrayList(ARG_SELECTED_IDS)
        // Saved state wins over the arguments, so checks made before a recreation survive it; with
        // neither, the picker starts with nothing checked.
        selectedIds.addAll(saved ?: arguments?.getStringArrayList(ARG_SELECTED_IDS).orEmpty())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutBinding.inflate(R.layout.fragment_category_picker, inflater, container)
        val toolbar = binding.findView<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        toolbar.setNavigationOnClickListener { close() }
        if (isMultiSelect) {
            toolbar.menu.add(R.string.done).setOnMenuItemClickListener {
                report()
                true
            }
        }
        rowsLayout = binding.findView(R.id.category_picker_rows)
        loadingStateView = binding.findView(R.id.loading_state)
        loadingStateView?.state = LoadingStateView.State.BUSY
        setupRootView(binding.root)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a tree type nothing is loaded and the loading view stays busy.
        val type = arguments?.getSerializable(ARG_TREE_TYPE) as? CategoryTreeLiveData.CategoryTreeType ?: return
        // Scoped to this fragment, the view model outlives configuration changes; observing with
        // the view's owner stops updates once the view is destroyed.
        ViewModelProvider(this)[CategoryTreeViewModel::class.java]
            .getCategoryTree(type, arguments?.getBoolean(ARG_INCLUDE_SUB, true) ?: true)
            .observe(viewLifecycleOwner) { tree -> setCategoryTree(tree) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(ARG_SELECTED_IDS, ArrayList(selectedIds))
    }

    private val isMultiSelect: Boolean
        get() = arguments?.getBoolean(ARG_MULTI_SELECT) == true

    private var shownTree: CategoryTree? = null

    /** Shows the rows of [tree]; null shows the error state. */
    fun setCategoryTree(tree: CategoryTree?) {
        // Without a rows layout, that is before onCreateView has run, the tree is ignored and not
        // remembered.
        val rows = rowsLayout ?: return
        // Remembered even when null, so that report then hands the listener an empty list.
        shownTree = tree
        rows.removeAllViews()
        if (tree == null) {
            loadingStateView?.state = LoadingStateView.State.ERRONEOUS
            return
        }
        loadingStateView?.state = LoadingStateView.State.IDLE
        val showRoot = arguments?.getBoolean(ARG_SHOW_ROOT) == true
        val includeSub = arguments?.getBoolean(ARG_INCLUDE_SUB, true) ?: true
        // With showRoot the root is the single depth-0 row; otherwise its direct children are the
        // depth-0 rows and the root itself is not listed.
        val entries = if (showRoot) listOf(tree to 0) else tree.categories.orEmpty().map { it to 0 }
        flatten(entries, includeSub).forEach { (category, depth) -> rows.addView(createRow(category, depth)) }
    }

    /**
     * Depth-first, parent before children: A with children A1 and A2, then B, yields A at 0, A1
     * and A2 at 1, B at 0. Without includeSub each entry stays alone.
     */
    private fun flatten(entries: List<Pair<CategoryTree, Int>>, includeSub: Boolean): List<Pair<CategoryTree, Int>> =
        entries.flatMap { (category, depth) ->
            val children = if (includeSub) category.categories.orEmpty().map { it to depth + 1 } else emptyList()
            listOf(category to depth) + flatten(children, includeSub)
        }

    private fun createRow(category: CategoryTree, depth: Int): View {
        val padding = DimensionUtils.dpToPx(requireContext(), 16f)
        return CheckBox(requireContext()).apply {
            text = category.title
            isEnabled = arguments?.getBoolean(ARG_SELECTABLE, true) ?: true
            // The check state is set before the listener is attached, so building the rows never
            // triggers a report.
            isChecked = category.id in selectedIds
            // Left padding grows by 16dp per depth level: depth 0 has none, depth 2 has 32dp.
            setPadding(padding * depth, padding / 2, padding, padding / 2)
            setOnCheckedChangeListener { _, checked ->
                val id = category.id ?: return@setOnCheckedChangeListener
                if (!isMultiSelect) {
                    // Single choice keeps at most one id; unchecking the checked row clears the
                    // set and reports an empty list.
                    selectedIds.clear()
                }
                if (checked) selectedIds.add(id) else selectedIds.remove(id)
                if (!isMultiSelect) {
                    report()
                }
            }
        }
    }

    /** Tells the listener the checked categories of the shown tree, in tree order, and closes. */
    private fun report() {
        val tree = shownTree
        // The whole tree is flattened with its root and all sub-categories whatever the display
        // options, so a preselected id that has no row is still reported.
        val all = if (tree == null) emptyList() else flatten(listOf(tree to 0), true).map { it.first }
        listener?.onCategoriesSelected(all.filter { it.id in selectedIds })
        close()
    }

    private fun close() {
        // Pops the picker when it is on a back stack; otherwise it removes itself directly.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    class Builder {
        private val args = Bundle()

        fun treeType(type: CategoryTreeLiveData.CategoryTreeType) = apply { args.putSerializable(ARG_TREE_TYPE, type) }

        fun title(title: String?) = apply { args.putString(AppFragment.ARG_TITLE, title) }

        /** Whether the rows can be checked at all. */
        fun selectable(selectable: Boolean) = apply { args.putBoolean(ARG_SELECTABLE, selectable) }

        /** Whether several rows can be checked, reported with the done action. */
        fun multiSelect(multiSelect: Boolean) = apply { args.putBoolean(ARG_MULTI_SELECT, multiSelect) }

        /** Whether sub-categories are listed, and whether the tree's root is a row itself. */
        fun options(includeSub: Boolean, showRoot: Boolean) = apply {
            args.putBoolean(ARG_INCLUDE_SUB, includeSub)
            args.putBoolean(ARG_SHOW_ROOT, showRoot)
        }

        /** The ids of the categories that start checked. */
        fun selectedIds(ids: Set<String?>) = apply { args.putStringArrayList(ARG_SELECTED_IDS, ArrayList(ids.filterNotNull())) }

        /**
         * The fragment gets a copy of the arguments, so later builder calls do not change a picker
         * that is already built.
         */
        fun build() = CategoryPickerFragment().apply { arguments = Bundle(this@Builder.args) }
    }

    companion object {
        private const val ARG_TREE_TYPE = "category_tree_type"
        private const val ARG_SELECTABLE = "selectable"
        private const val ARG_MULTI_SELECT = "multi_select"
        private const val ARG_INCLUDE_SUB = "include_sub"
        private const val ARG_SHOW_ROOT = "show_root"
        private const val ARG_SELECTED_IDS = "selected_ids"

        @JvmStatic
        fun newBuilder() = Builder()
    }
}
