/*
 * Embeds a short list of posts for one related object, shown through a CommentsFragment child. The
 * child is built from a related-comments query sorted by creation time and is limited to two
 * items. Below the list are two buttons: a show-all button, hidden until a load reports more than
 * two posts, and a create button that requires login. As the child's listener, the fragment turns
 * author, item, like, share and image actions into navigation calls.
 */
package app.comments.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import binding.LayoutBinding
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.modules.CommentsAndTasksFragment
import com.zendelix.showcase.modules.ContributionEditorFragment
import comments.CommentsFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import emptystate.EmptyStateBuilder
import app.extensions.isFragmentUsable
import dialogs.ActionDialogs
import app.navigation.OoiNavigation
import app.nearby.RelatedQueryProvider
import data.DataResult

class OoiPostsFragment : BaseFragment(), CommentsFragment.ItemActionListener, CommentsFragment.CommentsLoadListener {

    /**
     * Required; onCreate throws IllegalArgumentException when the arguments lack it, so later code
     * can assume it is set.
     */
    private lateinit var relatedOoi: RelatedOoi

    private var showFurtherButton: Button? = null
    private var createPostButton: Button? = null
    /**
     * Hides the create button and is forwarded to the posts and answers screens. It is true when
     * there are no arguments; a bundle without the key gives false.
     */
    private var showCreateButton = true

    fun refreshPosts() {
        // Does nothing when the fragment is not usable or no child with the tag exists yet.
        if (!isFragmentUsable()) return

        val fragment = childFragmentManager.findFragmentByTag(COMMENTS_FRAGMENT_TAG)
        val commentsFragment = fragment as? CommentsFragment
        commentsFragment?.reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        relatedOoi = arguments
                ?.let { BundleUtils.getRelatedOoi(it, RELATED_OOI_KEY) }
                ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")

        showCreateButton = arguments?.getBoolean(SHOW_FURTHER_BUTTON_KEY) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutBinding = LayoutBinding.inflate(R.layout.fragments_post, inflater, container)
        initializeView(layoutBinding)
        return layoutBinding.root
    }

    private fun initializeView(layoutBinding: LayoutBinding) {
        // The tag check keeps a second CommentsFragment from being added when the view is
        // recreated while the child survives in childFragmentManager.
        if (isFragmentUsable() && childFragmentManager.findFragmentByTag(COMMENTS_FRAGMENT_TAG) == null) {

            val emptyText = requireContext().getString(com.zendelix.navigation.R.string.socialgroups_first_post_text)
            val emptyState = EmptyStateBuilder.create()
                    .title(emptyText)
                    .showIcon(false)
                    .build()

            val query = RelatedQuery.builder()
                    .id(relatedOoi.id)
                    .type(RelatedQuery.Type.COMMENTS)
                    .sortBy(RelatedQuery.SortBy.CREATED_AT)
                    .build()

            val provider = RelatedQueryProvider(query)

            // Shows at most two items, which is why onCommentsLoaded compares the total count
            // against 2. Automatic loading is switched off, and the force-refresh flag is false
            // when the key or the arguments are missing.
            val commentsFragment = CommentsFragment.newBuilder()
                    .dataSource(provider.apply {
                        isForceRefresh = arguments?.getBoolean(FORCE_REFRESH_KEY, false) ?: false
                    })
                    .emptyState(emptyState)
                    .autoLoad(false)
                    .showHeader(false)
                    .maxItems(2)
                    .build()

            // commitAllowingStateLoss lets the add go through even after state has been saved.
            childFragmentManager.beginTransaction()
                    .add(R.id.comments_fragment_container, commentsFragment, COMMENTS_FRAGMENT_TAG)
                    .commitAllowingStateLoss()
        }


        showFurtherButton = layoutBinding.findView<Button>(R.id.button_show_further_posts)
        // Starts hidden; only onCommentsLoaded can show it.
        showFurtherButton?.setVisibility(View.GONE)
        showFurtherButton?.setOnClickListener { v -> openCommentsScreen(v) }


        createPostButton = layoutBinding.findView<Button>(R.id.button_create_post)
        if (!showCreateButton) {
            createPostButton?.setVisibility(View.GONE)
        }

        createPostButton?.setOnClickListener { v -> onCreatePostClicked(v) }
    }

    fun openCommentsScreen(v: View) {
        navigator.openFragment(CommentsAndTasksFragment.newInstance(CommentsAndTasksFragment.ModuleType.COMMENTS, relatedOoi, showCreateButton), null)
    }

    fun onCreatePostClicked(v: View) {
        // The callback's boolean decides the route: true opens the post editor for relatedOoi,
        // false opens the login screen.
        ActionDialogs.requireLogin(this) {
            if (it) {
                navigator.openFragment(ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.POST, relatedOoi), null)
            } else {
                OoiNavigation.showLogin(this)
            }
        }
    }

    override fun onAuthorClick(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {
        OoiNavigation.showAuthor(this, author)
    }

    override fun onCommentsLoaded(fragment: CommentsFragment, result: DataResult<OoiDetailed>?) {
        showFurtherButton?.let {
            // Visible only when more than two posts exist: a totalCount of 5 shows it, while a
            // null result or pager counts as 0 and hides it.
            it.visibility = if ((result?.pager?.totalCount ?: 0) <= 2) View.GONE else View.VISIBLE
        }
    }

    override fun onItemClick(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigation.showCommentAnswers(this@OoiPostsFragment, item, showCreateButton)
    }

    override fun onItemLike(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigation.openCreateAnswer(this@OoiPostsFragment, item)
    }

    override fun onItemShare(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigation.openSnippetDetail(this, item, null)
    }

    override fun onItemAction(commentsFragment: CommentsFragment, item: OoiDetailed, startPosition: Int) {
        // Passes the child's images for the item together with the tapped start position.
        OoiNavigation.showImageGallery(this, item, startPosition, commentsFragment.getImages(item))
    }

    companion object {

        private const val COMMENTS_FRAGMENT_TAG = "posts_fragment"

        private const val RELATED_OOI_KEY = "relatedOoi"
        private const val SHOW_FURTHER_BUTTON_KEY = "show_create_button"
        private const val FORCE_REFRESH_KEY = "force_refresh_on_initial_load"

        @JvmStatic
        fun create(relatedOoi: RelatedOoi, showCreateButton: Boolean, forceRefreshOnInitialLoad: Boolean): OoiPostsFragment {
            val bundle = Bundle().apply {
                BundleUtils.put(this, RELATED_OOI_KEY, relatedOoi)
                putBoolean(SHOW_FURTHER_BUTTON_KEY, showCreateButton)
                putBoolean(FORCE_REFRESH_KEY, forceRefreshOnInitialLoad)
            }
            return OoiPostsFragment().apply { arguments = bundle }
        }
    }

}
