package app.list.decor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zendelix.navigation.R

/**
 * Holds one snippet list as its child, built from the list's builder kept in the arguments: a pager
 * page that its adapter may drop and create again shows the same list each time.
 */
class SnippetListContainerFragment : Fragment() {

    class Builder {

        private var snippetBuilder: SnippetListFragment.Builder? = null

        fun snippetBuilder(snippetBuilder: SnippetListFragment.Builder): Builder = apply { this.snippetBuilder = snippetBuilder }

        fun build(): SnippetListContainerFragment = SnippetListContainerFragment().apply {
            arguments = Bundle().apply { putBundle(ARG_SNIPPET_LIST, snippetBuilder?.toBundle()) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.snippet_list_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listArguments = arguments?.getBundle(ARG_SNIPPET_LIST) ?: return
        if (childFragmentManager.findFragmentByTag(TAG_SNIPPET_LIST) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.snippet_list_container, SnippetListFragment.newBuilderFrom(listArguments).build(), TAG_SNIPPET_LIST)
                .commit()
        }
    }

    companion object {
        private const val ARG_SNIPPET_LIST = "snippet_list"
        private const val TAG_SNIPPET_LIST = "snippet_list"

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
