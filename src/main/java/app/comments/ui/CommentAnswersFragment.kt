/*
 * Shows one comment together with the comments related to it, stacking two child CommentsFragment
 * lists inside a scroll container and reacting to their load callbacks. The upper list, tagged
 * "comment_fragment", loads the single item by id. Once that item arrives, the create button is
 * labelled for a question or a comment and wired to a login check that leads to the answer editor.
 * The lower list, tagged "comments_fragment", holds the related items, and when a reload yields
 * more items than before, the view scrolls to the bottom. Item, author, like, share and image
 * callbacks are forwarded to OoiNavigation.
 */
package app.comments.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.widget.NestedScrollView
import app.extensions.isFragmentUsable
import app.navigation.OoiNavigation
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.AppFragment
import dialogs.ActionDialogs
import data.DataResult
import comments.CommentsFragment
import emptystate.EmptyStateBuilder
import binding.LayoutBinding

class CommentAnswersFragment : AppFragment(),
    CommentsFragment.ItemActionListener,
    CommentsFragment.CommentsLoadListener {

    companion object {
        /**
         * Builds the argument bundle: a supplied title is stored as text under "module_title",
         * otherwise the details string resource id goes under "module_title_id", so exactly one of
         * the two title keys is set.
         */
        @JvmStatic
        fun newInstance(moduleTitle: String?, ooiId: String, showCreateButton: Boolean): CommentAnswersFragment {
            return Bundle().let {
                if (moduleTitle != null) {
                    it.putString("module_title", moduleTitle)
                } else {
                    it.putInt("module_title_id", R.string.details)
                }
                it.putBoolean("show_create_button", showCreateButton)
                it.putString("ooi_id", ooiId)
                CommentAnswersFragment().also { fragment -> fragment.arguments = it }
            }
        }
    }

    private var scrollContainer: NestedScrollView? = null
    private var createAnswerButton: Button? = null
    /**
     * Set in onCreate from the "ooi_id" argument and used as the id for both child lists.
     */
    private lateinit var ooiId: String
    /**
     * Item count of the related list at its last load; it is null until the first load, so that
     * first load never triggers a scroll.
     */
    private var previousCommentCount: Int? = null
    private var showCreateButton = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id fails fast here rather than leaving the lateinit field unset when
        // onCreateView reads it.
        ooiId =
            arguments?.getString("ooi_id") ?: throw IllegalArgumentException("Must not be started without ooiId argument")
        // Falls back to true only when there are no arguments at all; if a bundle exists but lacks
        // the key, Bundle.getBoolean gives false.
        showCreateButton = arguments?.getBoolean("show_create_button") ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = LayoutBinding.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.fragment_comment_answers_module, inflater, container)
        setupToolbar(binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.toolbar))

        // The child fragment manager restores both lists after recreation, so the transaction runs
        // only while the tagged upper list is absent, which avoids stacking duplicates.
        // commitAllowingStateLoss still commits after state has been saved, at the cost that the
        // transaction can be lost.
        if (isFragmentUsable() && childFragmentManager.findFragmentByTag("comment_fragment") == null) {
            childFragmentManager.beginTransaction()
                .replace(
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.comment_fragment_container, CommentsFragment.newBuilder()
                        .ooiIds(listOf(ooiId))
                        .showCreateButton(false)
                        .showFurtherButton(false)
                        .showHeader(false)
                        .build(),
                    "comment_fragment"
                )
                .replace(
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.comments_fragment_container, CommentsFragment.newBuilder()
                        .relatedTo(ooiId, 2500)
                        .emptyState(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.comments_empty)
                                .text(requireContext().getString(R.string.notice_no_comments))
                                .build()
                        )
                        .showCreateButton(false)
                        .showFooter(false)
                        .showFurtherButton(false)
                        .showHeader(false)
                        .build(),
                    "comments_fragment"
                )
                .commitAllowingStateLoss()
        }

        scrollContainer = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.scroll_container)
        createAnswerButton = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.button_create_answer)
        // Hidden until the upper list reports its comment, because both the label and the click
        // target depend on that comment.
        createAnswerButton?.visibility = View.GONE

        setupRootView(binding.root)

        return binding.root
    }

    override fun onCommentsLoaded(fragment: CommentsFragment, result: DataResult<OoiDetailed>?) {
        // The child's tag tells the two lists apart; if the first item is not a Comment, the
        // button stays hidden.
        if (fragment.tag == "comment_fragment") {
            (result?.items?.firstOrNull() as? Comment)?.let { comment ->
                createAnswerButton?.text = getString(if (comment.hasLabel(Label.QUESTION)) R.string.answerOn else R.string.commentOn)
                // Even after the comment loads, the button appears only if the creator allowed it
                // through show_create_button.
                createAnswerButton?.visibility = if (showCreateButton) View.VISIBLE else View.GONE
                createAnswerButton?.setOnClickListener { onAnswerClick(comment, it) }
            }
        } else if (fragment.tag == "comments_fragment" && result != null) {
            // Example: loads yielding 3, then 4, then 4 items record 3 without scrolling, scroll
            // to the bottom on 4, and do nothing on the repeated 4; a shrinking count never
            // scrolls.
            result.items?.size?.let { newCount ->
                val oldCount = previousCommentCount
                previousCommentCount = newCount
                // Because let is inline, this return leaves onCommentsLoaded itself; the new count
                // has already been stored by then.
                oldCount ?: return
                if (oldCount < newCount) {
                    scrollContainer?.fullScroll(View.FOCUS_DOWN)
                }
            }
        }
    }

    private fun onAnswerClick(comment: Comment, view: View) {
        // Answer creation needs a logged-in user, so the callback routes either to the answer
        // editor for this comment or to the login screen.
        ActionDialogs.requireLogin(this) { isLoggedIn ->
            if (isLoggedIn) {
                OoiNavigation.openCreateAnswer(this, comment)
            } else {
                OoiNavigation.showLogin(this)
            }
        }
    }

    override fun onAuthorClick(commentsFragment: CommentsFragment, item: OoiDetailed, author: Author) {
        OoiNavigation.showAuthor(this, author)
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
