/*
 * Shows a one-item preview of the questions related to a given object, with buttons to open the
 * full question list and to ask a new question. A child CommentsFragment, tagged
 * "comments_fragment", fetches questions through a RelatedQueryProvider sorted by creation time.
 * It reports back through onCommentsLoaded, which reveals the show-further button only when more
 * questions exist than the one displayed. Asking a question goes through a login check before the
 * contribution editor opens. refreshComments lets a host reload the preview, and item callbacks
 * are forwarded to OoiNavigation.
 */
package app.comments.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.extensions.isFragmentUsable
import app.navigation.OoiNavigation
import app.nearby.RelatedQueryProvider
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.modules.CommentsAndTasksFragment
import com.zendelix.showcase.modules.ContributionEditorFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import emptystate.EmptyStateBuilder
import dialogs.ActionDialogs
import data.DataResult
import comments.CommentsFragment
import binding.LayoutBinding

class QuestionsPreviewFragment : BaseFragment(),
    CommentsFragment.ItemActionListener,
    CommentsFragment.CommentsLoadListener {

    companion object {
        @JvmStatic
        fun newInstance(relatedOoi: RelatedOoi, showCreateButton: Boolean, forceRefreshOnInitialLoad: Boolean): QuestionsPreviewFragment {
            return Bundle().let {
                BundleUtils.put(it, "relatedOoi", relatedOoi)
                it.putBoolean("show_create_button", showCreateButton)
                it.putBoolean("force_refresh_on_initial_load", forceRefreshOnInitialLoad)
                QuestionsPreviewFragment().also { fragment -> fragment.arguments = it }
            }
        }
    }

    private lateinit var relatedOoi: RelatedOoi
    private var showFurtherButton: Button? = null
    private var createQuestionButton: Button? = null
    private var showCreateButton = true

    /**
     * Opens the full questions module for the same object and passes the create-button flag on.
     */
    private fun showFurtherQuestions(view: View) {
        navigator.openFragment(CommentsAndTasksFragment.newInstance(CommentsAndTasksFragment.ModuleType.QUESTIONS, relatedOoi, showCreateButton), null)
    }

    fun refreshComments() {
        // Does nothing while detached or once state is saved; if no list with the tag exists, the
        // cast yields null and nothing reloads.
        if (!isDetached && !isStateSaved) {
            (childFragmentManager.findFragmentByTag("comments_fragment") as? CommentsFragment)?.reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The related object is required, so without it the fragment fails at creation rather than
        // later in onCreateView.
        relatedOoi = arguments?.let { BundleUtils.getRelatedOoi(it, "relatedOoi") } ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")
        // Defaults to true only when no arguments exist; a bundle without the key gives false.
        showCreateButton = arguments?.getBoolean("show_create_button") ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutBinding.inflate(R.layout.fragment_questions_and_answers_preview, inflater, container)
        // The child is added only once, because after recreation the restored child keeps its own
        // state; the force-refresh flag below therefore applies only to the first load of a fresh
        // child.
        if (isFragmentUsable() && childFragmentManager.findFragmentByTag("comments_fragment") == null) {
            val emptyState = EmptyStateBuilder.create()
                .text(requireContext().getString(com.zendelix.navigation.R.string.contribution_firstQuestion_text))
                .showIcon(false)
                .build()
            childFragmentManager.beginTransaction()
                .add(R.id.comments_fragment_container, CommentsFragment.newBuilder()
                    .dataSource(RelatedQueryProvider(RelatedQuery.builder()
                        .id(relatedOoi.id)
                        .type(RelatedQuery.Type.QUESTIONS)
                        .sortBy(RelatedQuery.SortBy.CREATED_AT)
                        .build()).also {
                        // Missing arguments and a missing key both mean no forced refresh.
                        it.isForceRefresh = arguments?.getBoolean("force_refresh_on_initial_load", false) ?: false
                    })
                    .emptyState(emptyState)
                    .showCreateButton(false)
                    .showFurtherButton(false)
                    .maxItems(1)
                    .build(),
                    "comments_fragment")
                .commitAllowingStateLoss()
        }

        showFurtherButton = binding.findView(R.id.button_show_further_questions)
        // Hidden until a load reports the total count.
        showFurtherButton?.visibility = View.GONE
        showFurtherButton?.setOnClickListener { showFurtherQuestions(it) }

        createQuestionButton = binding.findView(R.id.button_create_question)
        // When creating is allowed, the button keeps the visibility set by the layout.
        if (!showCreateButton) createQuestionButton?.visibility = View.GONE
        createQuestionButton?.setOnClickListener { onCreateQuestionClick(it) }

        return binding.root
    }

    private fun onCreateQuestionClick(view: View) {
        ActionDialogs.requireLogin(this) { isLoggedIn ->
            if (isLoggedIn) {
                // The editor opens in question mode for this object; a user who is not logged in
                // gets the login screen instead.
                navigator.openFragment(ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.QUESTION, relatedOoi), null)
            } else {
                OoiNavigation.showLogin(this)
            }
        }
    }

    override fun onAuthorClick(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {
        OoiNavigation.showAuthor(this, author)
    }

    override fun onCommentsLoaded(fragment: CommentsFragment, result: DataResult<OoiDetailed>?) {
        // Example: a totalCount of 1 hides the button because that question is already shown, 3
        // shows it, and a null result or pager counts as 0 and hides it.
        showFurtherButton?.visibility =
            if ((result?.pager?.totalCount ?: 0) > 1) View.VISIBLE else View.GONE
    }

    override fun onItemClick(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigation.showCommentAnswers(this, item, showCreateButton)
    }

    override fun onItemLike(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigation.openCreateAnswer(this, item)
    }

    override fun onItemShare(fragment: CommentsFragment, item: OoiDetailed) {
        OoiNavigation.openSnippetDetail(this, item, null)
    }

    override fun onItemAction(commentsFragment: CommentsFragment, item: OoiDetailed, position: Int) {
        // The position indexes into the images that the calling list collects for the item.
        OoiNavigation.showImageGallery(this, item, position, commentsFragment.getImages(item))
    }
}
