/*
 * Shows one snippet list under an optional bold heading, rebuilt from the arguments each time the
 * fragment makes its view. The builder stores the list builder's bundle, the heading and the
 * padding flag in the arguments. onCreateView lays out the heading and an empty frame, and
 * onViewCreated then fills that frame with the list fragment. The order matters: the frame's id
 * must already be in the view before the child transaction can place the list into it.
 */
package app.list.decor

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import dimensions.DimensionUtils

/**
 * Holds one snippet list as its child, built from the list's builder kept in the arguments, under
 * an optional heading: a pager page that its adapter may drop and create again shows the same list
 * each time.
 */
class SnippetListContainerFragment : Fragment() {

    class Builder {

        private var snippetBuilder: SnippetListFragment.Builder? = null
        private var title: String? = null
        private var headerPadding = false

        fun snippetBuilder(snippetBuilder: SnippetListFragment.Builder): Builder = apply { this.snippetBuilder = snippetBuilder }

        /** The heading above the list. */
        fun title(title: String?): Builder = apply { this.title = title }

        /** Whether the heading keeps the page's side padding. */
        fun headerPadding(headerPadding: Boolean): Builder = apply { this.headerPadding = headerPadding }

        fun build(): SnippetListContainerFragment = SnippetListContainerFragment().apply {
            arguments = Bundle().apply {
                // With no snippet builder set this stores a null bundle, so onViewCreated returns
                // early and the page shows only its heading.
                putBundle(ARG_SNIPPET_LIST, snippetBuilder?.toBundle())
                putString(ARG_TITLE, title)
                putBoolean(ARG_HEADER_PADDING, headerPadding)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        arguments?.getString(ARG_TITLE)?.let { title ->
            val padding = if (arguments?.getBoolean(ARG_HEADER_PADDING) == true) DimensionUtils.dpToPx(context, 16f) else 0
            page.addView(TextView(context).apply {
                text = title
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                setTypeface(typeface, Typeface.BOLD)
                setPadding(padding, padding, padding, 0)
            })
        }
        // This id must match the one in onViewCreated's add transaction, or the list has nowhere
        // to go.
        page.addView(FrameLayout(context).apply { id = R.id.snippet_list_container },
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        return page
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listArguments = arguments?.getBundle(ARG_SNIPPET_LIST) ?: return
        // After a rotation or state restore, the child fragment manager brings the list back under
        // this tag by itself; adding it again would stack a second list in the frame.
        if (childFragmentManager.findFragmentByTag(TAG_SNIPPET_LIST) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.snippet_list_container, SnippetListFragment.newBuilderFrom(listArguments).build(), TAG_SNIPPET_LIST)
                .commit()
        }
    }

    companion object {
        private const val ARG_SNIPPET_LIST = "snippet_list"
        private const val ARG_TITLE = "title"
        private const val ARG_HEADER_PADDING = "header_padding"
        private const val TAG_SNIPPET_LIST = "snippet_list"

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
