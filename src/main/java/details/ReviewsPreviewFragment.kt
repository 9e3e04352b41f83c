/*
 * Builds a detail page's reviews section in code. It holds a rating view, a count text, one line
 * per rating detail, and a container for a child CommentsFragment limited to two reviews sorted by
 * creation time. Below these are buttons to open all reviews and, when allowed, to write one. The
 * child list is added once under TAG_LIST, into a container whose generated id survives
 * recreation. As the list's ItemActionListener, the fragment sends author, share and image taps to
 * OoiNavigation, and refresh reloads the child list.
 */
package details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.nearby.RelatedQueryProvider
import app.navigation.OoiNavigation
import com.zendelix.navigation.R
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.views.RatingView
import com.zendelix.showcase.modules.CommentsAndTasksFragment
import com.zendelix.showcase.modules.ContributionEditorFragment
import comments.CommentsFragment
import dialogs.ActionDialogs
import emptystate.EmptyStateBuilder

/**
 * The reviews section of a detail page: the community rating with its count and details, the two
 * newest reviews, and buttons for all reviews and (with [showCreateButton]) a new one.
 */
class ReviewsPreviewFragment : BaseFragment(), CommentsFragment.ItemActionListener {

    /**
     * Set in onCreate, and read later by the button listeners and the list query.
     */
    private lateinit var relatedOoi: RelatedOoi
    private var showCreateButton = true
    private var listContainerId = View.NO_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        relatedOoi = BundleUtils.getRelatedOoi(args, ARG_RELATED_OOI) ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")
        showCreateButton = args.getBoolean(ARG_SHOW_CREATE_BUTTON, true)
        // A saved id is reused unless it is NO_ID; otherwise a new one is generated. For example,
        // on first creation savedInstanceState is null, so the chain falls through to
        // generateViewId.
        listContainerId = savedInstanceState?.getInt(STATE_LIST_CONTAINER_ID, View.NO_ID)?.takeIf { it != View.NO_ID } ?: View.generateViewId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_LIST_CONTAINER_ID, listContainerId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(RatingView(context).apply { setRating(args.getDouble(ARG_RATING), false) })
        // The count chooses the plural form and also fills it in. The rating details, a HashMap in
        // the arguments, add one name: value line per entry, and no lines when they are absent.
        root.addView(TextView(context).apply { text = resources.getQuantityString(R.plurals.reviews_count, args.getInt(ARG_RATING_COUNT), args.getInt(ARG_RATING_COUNT)) })
        (args.getSerializable(ARG_RATING_DETAILS) as? HashMap<*, *>)?.forEach { (name, value) ->
            root.addView(TextView(context).apply { text = "$name: $value" })
        }
        // The container takes the kept id, so a child that the child fragment manager restores is
        // attached here again.
        val listContainer = FrameLayout(context).apply { id = listContainerId }
        root.addView(listContainer)
        root.addView(Button(context).apply {
            setText(R.string.reviews_show_all)
            setOnClickListener {
                // All reviews open in CommentsAndTasksFragment, passing the same create-button
                // choice.
                navigator.openFragment(CommentsAndTasksFragment.newInstance(CommentsAndTasksFragment.ModuleType.REVIEWS, relatedOoi, showCreateButton), null)
            }
        })
        // showCreateButton controls both this button and the one on the all-reviews screen.
        if (showCreateButton) {
            root.addView(Button(context).apply {
                setText(R.string.reviews_create)
                setOnClickListener { onCreateReviewClick() }
            })
        }
        // The list is added only once. After recreation, the existing child is kept rather than
        // added a second time.
        if (childFragmentManager.findFragmentByTag(TAG_LIST) == null) {
            // Asks for the content's reviews sorted by creation time. maxItems(2) shows only two
            // of them, and the empty state invites the first review. The list's own header and
            // create button are turned off, because this section has its own.
            val provider = RelatedQueryProvider(RelatedQuery.builder().id(relatedOoi.id).type(RelatedQuery.Type.REVIEWS).sortBy(RelatedQuery.SortBy.CREATED_AT).build())
                .apply { isForceRefresh = args.getBoolean(ARG_FORCE_REFRESH, false) }
            childFragmentManager.beginTransaction()
                .add(listContainer.id, CommentsFragment.newBuilder()
                    .dataSource(provider)
                    .emptyState(EmptyStateBuilder.create().title(getString(R.string.comments_firstReviewTitle)).text(getString(R.string.comments_firstReviewText)).showIcon(false).build())
                    .showHeader(false)
                    .showCreateButton(false)
                    .maxItems(2)
                    .build(), TAG_LIST)
                .commitAllowingStateLoss()
        }
        return root
    }

    private fun onCreateReviewClick() {
        // requireLogin reports whether a user is signed in. If so, the review editor opens with
        // null as its first argument; otherwise the login screen opens.
        ActionDialogs.requireLogin(this) { isLoggedIn ->
            if (isLoggedIn) {
                navigator.openFragment(ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.REVIEW, relatedOoi), null)
            } else {
                OoiNavigation.showLogin(this)
            }
        }
    }

    /** Loads the reviews again. */
    fun refresh() {
        (childFragmentManager.findFragmentByTag(TAG_LIST) as? CommentsFragment)?.reload()
    }

    override fun onAuthorClick(commentsFragment: CommentsFragment, item: OoiDetailed, author: com.zendelix.sdk.objects.ooi.Author) {
        OoiNavigation.showAuthor(this, author)
    }

    /**
     * Sharing a review opens that review's snippet detail.
     */
    override fun onItemShare(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigation.openSnippetDetail(this, item, null)
    }

    /**
     * An image tap opens the gallery of the review's images at the tapped position.
     */
    override fun onItemAction(commentsFragment: CommentsFragment, item: OoiDetailed, position: Int) {
        OoiNavigation.showImageGallery(this, item, position, commentsFragment.getImages(item))
    }

    companion object {
        private const val TAG_LIST = "reviews_fragment"
        private const val STATE_LIST_CONTAINER_ID = "list_container_id"
        private const val ARG_RELATED_OOI = "relatedOoi"
        private const val ARG_RATING = "rating"
        private const val ARG_RATING_COUNT = "rating_count"
        private const val ARG_RATING_DETAILS = "rating_details"
        private const val ARG_SHOW_CREATE_BUTTON = "show_create_button"
        private const val ARG_FORCE_REFRESH = "force_refresh_on_initial_load"

        /**
         * The rating details are copied into a HashMap so the Bundle can store them as a
         * Serializable. Null details add no entry.
         */
        @JvmStatic
        fun newInstance(relatedOoi: RelatedOoi, rating: Double, ratingCount: Int, ratingDetails: Map<String, Double>?,
                        showCreateButton: Boolean, forceRefreshOnInitialLoad: Boolean) = ReviewsPreviewFragment().apply {
            arguments = Bundle().apply {
                BundleUtils.put(this, ARG_RELATED_OOI, relatedOoi)
                putDouble(ARG_RATING, rating)
                putInt(ARG_RATING_COUNT, ratingCount)
                ratingDetails?.let { putSerializable(ARG_RATING_DETAILS, HashMap(it)) }
                putBoolean(ARG_SHOW_CREATE_BUTTON, showCreateButton)
                putBoolean(ARG_FORCE_REFRESH, forceRefreshOnInitialLoad)
            }
        }
    }
}
