/*
 * Wraps a snippet list in a FrameLayout and adds the list to it as a child fragment. The Builder
 * writes the embedded flag and the list builder's bundle into the arguments. onCreateView reads
 * both back: it styles the frame from the flag and rebuilds the list from the bundle.
 */
package snippetlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import dimensions.DimensionUtils

/**
 * Holds the snippet list that its builder describes. An embedded wrapper sits inside another
 * screen's content and adds nothing around the list; a standalone one gives it the gray list
 * background and padding.
 */
class SnippetListWrapperFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The child transaction below finds its container by this id.
        val frame = FrameLayout(requireContext()).apply { id = R.id.snippet_list_wrapper_container }
        // A wrapper without arguments counts as standalone, so it gets the padding and background.
        if (arguments?.getBoolean(ARG_EMBEDDED) != true) {
            val padding = DimensionUtils.dpToPx(requireContext(), 8f)
            frame.setPadding(padding, padding, padding, padding)
            frame.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.oa_gray_background))
        }
        val listArgs = arguments?.getBundle(ARG_LIST)
        // After recreation the child fragment manager restores the list itself, so adding it again
        // would stack a second list. Without list arguments the frame stays empty.
        if (savedInstanceState == null && listArgs != null) {
            childFragmentManager.beginTransaction()
                .add(R.id.snippet_list_wrapper_container, SnippetListFragment.newBuilderFrom(listArgs).build())
                .commit()
        }
        return frame
    }

    class Builder {
        private var embedded = false
        private var listBuilder: SnippetListFragment.Builder? = null

        fun embedded(embedded: Boolean) = apply { this.embedded = embedded }

        fun listBuilder(listBuilder: SnippetListFragment.Builder) = apply { this.listBuilder = listBuilder }

        /**
         * All settings go into the arguments, so the fragment manager can rebuild the wrapper with
         * the same list.
         */
        fun build() = SnippetListWrapperFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_EMBEDDED, embedded)
                listBuilder?.let { putBundle(ARG_LIST, it.toBundle()) }
            }
        }
    }

    companion object {
        private const val ARG_EMBEDDED = "embedded"
        private const val ARG_LIST = "list_args"

        @JvmStatic
        fun builder() = Builder()
    }
}
