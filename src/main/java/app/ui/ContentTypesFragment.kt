/*
 * Shows a scrolling column of tappable rows, one for each content type the view model delivers
 * that maps to a search type. A tap opens a content list screen filtered to that type, with list
 * and map views. onCreateView builds the empty column and keeps it in rows. onViewCreated
 * subscribes to the view model's types, and each delivery rebuilds the column through showTypes.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.list.decor.SnippetListFragment
import app.viewmodel.ContentTypesViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.objects.project.ContentType
import com.zendelix.sdk.objects.search.SearchType
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory
import dimensions.DimensionUtils

/**
 * The project's content types (tours, points of interest, ...): a tap lists the contents of that
 * type, on the map or as a list.
 */
class ContentTypesFragment : AppFragment() {

    /**
     * This is the column that showTypes fills. It stays null until onCreateView runs, and
     * showTypes does nothing while it is null.
     */
    private var rows: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        return createToolbarPage(ScrollView(requireContext()).apply { addView(rows) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so deliveries stop with the view. A null
        // list is treated as empty and shows no rows.
        ViewModelProvider(this).get(ContentTypesViewModel::class.java).getContentTypes()
            .observe(viewLifecycleOwner) { types -> showTypes(types.orEmpty()) }
    }

    private fun showTypes(types: List<ContentType>) {
        val list = rows ?: return
        val padding = DimensionUtils.dpToPx(list.context, 16f)
        // Each delivery clears the old rows first, so a repeated or changed list replaces the rows
        // instead of adding to them.
        list.removeAllViews()
        for (type in types) {
            // A type whose name SearchType.from cannot map (it returns null) gets no row.
            val searchType = SearchType.from(type.name) ?: continue
            list.addView(TextView(list.context).apply {
                text = type.title
                setPadding(padding, padding, padding, padding)
                setOnClickListener { openType(type.title, searchType) }
            })
        }
    }

    private fun openType(title: String?, type: SearchType) {
        // The list screen is limited to this one search type by a filter query, and the tapped
        // row's title becomes the screen title.
        val list = SnippetListFragment.newBuilder().setFilterQuery(FilterQueryX.builder().type(type).build())
        navigator.openFragment(
            ContentListFragmentFactory.create(title, false, arrayOf(ContentListFragmentFactory.ViewType.LIST, ContentListFragmentFactory.ViewType.MAP), list),
            null,
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(): ContentTypesFragment = ContentTypesFragment()
    }
}
