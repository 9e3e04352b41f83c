package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import app.detail.CategoryTreeLiveData
import app.list.decor.SnippetListFragment
import app.viewmodel.CategoryTreeViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory
import dimensions.DimensionUtils

/**
 * The sub-categories of the configured categories (each a content type with a category id) from
 * the type's category tree: a category with sub-categories opens them, one without lists its
 * contents (list and map).
 */
class CategoryTreeFragment : AppFragment() {

    private var rows: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        return createToolbarPage(ScrollView(requireContext()).apply { addView(rows) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categories = getCategories(arguments)
        // one tree per screen: the type of the first configured category
        val type = categories.firstOrNull()?.first ?: return
        val treeType = CategoryTreeLiveData.CategoryTreeType.toCategoryTreeType(type) ?: return
        ViewModelProvider(this).get(CategoryTreeViewModel::class.java).getCategoryTree(treeType, true)
            .observe(viewLifecycleOwner) { tree ->
                val ids = categories.filter { it.first == type }.map { it.second }
                showCategories(type, ids.mapNotNull { id -> tree?.let { find(it, id) } }.flatMap { it.categories.orEmpty() })
            }
    }

    private fun find(tree: CategoryTree, id: String): CategoryTree? =
        if (tree.id == id) tree else tree.categories.orEmpty().firstNotNullOfOrNull { find(it, id) }

    private fun showCategories(type: OoiType, categories: List<CategoryTree>) {
        val list = rows ?: return
        val padding = DimensionUtils.dpToPx(list.context, 16f)
        list.removeAllViews()
        for (category in categories) {
            list.addView(TextView(list.context).apply {
                text = category.title
                setPadding(padding, padding, padding, padding)
                setOnClickListener { open(type, category) }
            })
        }
    }

    private fun open(type: OoiType, category: CategoryTree) {
        val screen: AppFragment = if (category.categories.isNullOrEmpty()) {
            val filter = FilterQueryX.builder().type(SearchType.from(type)).categories(category.id).build()
            ContentListFragmentFactory.create(
                category.title, false,
                arrayOf(ContentListFragmentFactory.ViewType.LIST, ContentListFragmentFactory.ViewType.MAP),
                SnippetListFragment.newBuilder().setFilterQuery(filter),
            )
        } else {
            CategoryTreeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, category.title)
                    putCategories(this, listOf(Pair.create(type, category.id)))
                }
            }
        }
        navigator.openFragment(screen, null)
    }

    companion object {
        private const val ARG_CATEGORY_TYPES = "category_tree_types"
        private const val ARG_CATEGORY_IDS = "category_tree_ids"

        /** Writes the categories (content type, category id) the screen shows the sub-categories of. */
        @JvmStatic
        fun putCategories(args: Bundle, categories: List<Pair<OoiType, String>>?) {
            args.putStringArrayList(ARG_CATEGORY_TYPES, ArrayList(categories.orEmpty().map { it.first!!.name }))
            args.putStringArrayList(ARG_CATEGORY_IDS, ArrayList(categories.orEmpty().map { it.second!! }))
        }

        private fun getCategories(args: Bundle?): List<kotlin.Pair<OoiType, String>> {
            val types = args?.getStringArrayList(ARG_CATEGORY_TYPES).orEmpty()
            val ids = args?.getStringArrayList(ARG_CATEGORY_IDS).orEmpty()
            return types.zip(ids).mapNotNull { (type, id) -> OoiType.values().firstOrNull { it.name == type }?.let { it to id } }
        }
    }
}
