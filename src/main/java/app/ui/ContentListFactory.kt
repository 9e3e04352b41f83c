package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import app.list.decor.SnippetListFragment
import binding.LayoutBinding
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment

/**
 * Screens that show one snippet list under a titled toolbar.
 */
object ContentListFactory {

    private const val ARG_LIST = "content_list_args"

    /** A screen titled [titleRes] that shows the list [list] builds. */
    @JvmStatic
    fun createList(@StringRes titleRes: Int, list: SnippetListFragment.Builder): AppFragment =
        ContentListFragment().apply {
            arguments = Bundle().apply {
                putInt(AppFragment.ARG_TITLE_ID, titleRes)
                putBundle(ARG_LIST, list.toBundle())
            }
        }

    /** Shows the list of its arguments below its toolbar. */
    class ContentListFragment : AppFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val binding = LayoutBinding.inflate(R.layout.fragment_content_list, inflater, container)
            setupToolbar(binding.findView<Toolbar>(R.id.toolbar))

            // The list is added once; after a recreation the fragment manager restores it.
            val listArgs = arguments?.getBundle(ARG_LIST)
            if (savedInstanceState == null && listArgs != null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.content_list_container, SnippetListFragment.newBuilderFrom(listArgs).build())
                    .commit()
            }

            setupRootView(binding.root)
            return binding.root
        }
    }
}
