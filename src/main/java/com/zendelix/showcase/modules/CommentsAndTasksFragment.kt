/*
 * Shows one module of contributions (reviews, questions, tasks, comments or posts) for a parent
 * item by hosting a CommentsFragment child that loads a RelatedQuery for that item. newInstance
 * and fromSnippet put the arguments into a Bundle, and onCreate reads them back and throws if any
 * required one is missing. onCreateView builds the add button, the rating row and the child list,
 * and onActivityCreated then observes the user and, for reviews, the assessment before showing
 * those controls. Taps on the add button or the rating open the contribution editor, or the login
 * screen when no user is known. Picking a new task or inspection goes through a menu dialog whose
 * choice comes back as a local broadcast, received only between onStart and onStop.
 */
package com.zendelix.showcase.modules

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import binding.LayoutBinding
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.MenuDialogFragment
import com.zendelix.showcase.framework.views.RatingView
import comments.CommentsFragment
import app.nearby.RelatedQueryProvider
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import emptystate.EmptyStateBuilder
import app.extensions.isFragmentUsable
import app.extensions.AddressBuilderKt
import app.navigation.OoiNavigation
import images.ImageUrls
import app.viewmodel.OoiAssessmentViewModel
import app.viewmodel.UserViewModel
import androidx.core.view.ViewCompat

/**
 * Fragment with a list of entries related to this `Ooi`.
 */
class CommentsAndTasksFragment : AppFragment(), CommentsFragment.ItemActionListener, ImageUrls.SharedElementProvider {

    /**
     * All the supported modules of this fragment.
     */
    enum class ModuleType {
        REVIEWS,
        QUESTIONS,
        TASKS,
        COMMENTS,
        /**
         * POSTS has no relation type of its own, so buildQuery loads the same COMMENTS relation
         * for it; only its empty state and title differ.
         */
        POSTS,
    }

    /**
     * Set in onCreate from the "type" argument, so any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var type: ModuleType

    /**
     * Both view models come from ViewModelProvider(this), so they are scoped to this fragment and
     * survive its view being rebuilt.
     */
    private lateinit var ooiAssessmentViewModel: OoiAssessmentViewModel
    private lateinit var viewModel: UserViewModel

    /**
     * Starts GONE in onCreateView and becomes VISIBLE on the first user emission; for reviews it
     * is hidden again once the assessment has a label.
     */
    private var fabAdd: View? = null
    /**
     * Assigned only for REVIEWS with creation allowed, so for every other setup each ratingView?.…
     * call does nothing.
     */
    private var ratingView: RatingView? = null

    /**
     * A null user makes both the add button and the rating route to the login screen instead of
     * the editor.
     */
    private var user: User? = null
    /**
     * Latest value from loadAssessment; its label is passed to the review editor and, when
     * present, hides the add button.
     */
    private var assessment: OoiAssessmentViewModel.Assessment? = null

    /**
     * Built in onCreate, registered in onStart and unregistered in onStop, so menu choices are
     * only handled while the fragment is started.
     */
    private var menuListener: MenuDialogFragment.MenuItemReceiver? = null

    /**
     * The [RelatedOoi] instance of the parent `Ooi`.
     */
    private lateinit var relatedOoi: RelatedOoi

    /**
     * `true` if the create button is allowed to be displayed.
     */
    private var showCreateButton: Boolean = true

    /**
     * REVIEWS and QUESTIONS open the editor directly with the rating row's parent as shared
     * element, TASKS first asks for task or inspection through a menu dialog, and COMMENTS and
     * POSTS do nothing even with a user.
     */
    private fun onFabClick(view: View) {
        if (user != null) {
            when (type) {
                ModuleType.REVIEWS -> {
                    navigator.openFragment(
                        ContributionEditorFragment.newInstance(
                            null,
                            ContributionEditorFragment.Type.REVIEW,
                            relatedOoi
                        ), getSharedElements()
                    )
                }
                ModuleType.QUESTIONS -> {
                    navigator.openFragment(
                        ContributionEditorFragment.newInstance(
                            null,
                            ContributionEditorFragment.Type.QUESTION,
                            relatedOoi
                        ), getSharedElements()
                    )
                }
                ModuleType.TASKS -> {
                    showDialog(
                        MenuDialogFragment.newInstance(
                            menuResId = R.menu.new_task_menu
                        ), MenuDialogFragment::class.java.name
                    )
                }
                else -> {
                    // Nothing to do
                }
            }
        } else {
            OoiNavigation.showLogin(this, false)
        }
    }

    /**
     * Does nothing until an assessment has loaded; the rating view stays INVISIBLE before then, so
     * taps normally cannot reach this. The chosen rating is carried into the review editor
     * together with the assessment label.
     */
    private fun onRatingChanged(rating: Double) {
        assessment?.let { value ->
            if (user != null) {
                navigator.openFragment(
                    ContributionEditorFragment.newInstance(
                        value.label,
                        ContributionEditorFragment.Type.REVIEW,
                        relatedOoi,
                        rating
                    ), getSharedElements()
                )
            } else {
                OoiNavigation.showLogin(this, false)
            }

            // Runs on both branches, so the widget goes back to 0.0 whether the editor or the
            // login screen opened.
            ratingView?.setRating(0.0, false) // Reset
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With creation disabled nothing is observed, so the add button stays GONE and no
        // assessment is loaded.
        if (!showCreateButton) {
            return
        }

        // Any emission shows the add button, including a null user; a tap then leads to the login
        // screen rather than the editor.
        viewModel.user.observe(lifecycleOwner(), {
            user = it
            fabAdd?.visibility = View.VISIBLE
        })

        // Only reviews carry an assessment, keyed by the parent's id.
        if (type == ModuleType.REVIEWS) {
            ooiAssessmentViewModel.loadAssessment(relatedOoi.id).observe(
                lifecycleOwner(),
                { value ->
                    assessment = value

                    // With no assessment or no rating the widget shows 0.0; it becomes VISIBLE
                    // only here, after the first value arrives.
                    ratingView?.setRating(assessment?.rating ?: 0.0, false)
                    ratingView?.visibility = View.VISIBLE

                    // A labelled assessment hides the add button, while the rating view stays
                    // visible and still opens the editor with that label.
                    if (assessment?.label != null) {
                        fabAdd?.visibility = View.GONE
                    }
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // R.id.new_task opens a TASK editor and R.id.new_inspection an INSPECTION editor, both
        // without shared elements; any other id is ignored.
        menuListener = object : MenuDialogFragment.MenuItemReceiver() {
            override fun onMenuItemSelected(menuId: Int) {
                when (menuId) {
                    R.id.new_task -> {
                        navigator.openFragment(
                            ContributionEditorFragment.newInstance(
                                null,
                                ContributionEditorFragment.Type.TASK,
                                relatedOoi
                            ), null
                        )
                    }
                    R.id.new_inspection -> {
                        navigator.openFragment(
                            ContributionEditorFragment.newInstance(
                                null,
                                ContributionEditorFragment.Type.INSPECTION,
                                relatedOoi
                            ), null
                        )
                    }
                }
            }
        }

        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        ooiAssessmentViewModel = ViewModelProvider(this).get(OoiAssessmentViewModel::class.java)

        // Throws IllegalArgumentException when the arguments or the "relatedOoi" entry are
        // missing, and again below when the entry is not valid.
        relatedOoi = arguments?.let {
            BundleUtils.getRelatedOoi(
                it,
                "relatedOoi"
            )
        }
            ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")

        if (!relatedOoi.isValid) {
            throw IllegalArgumentException("Must not be started with invalid relatedOoi argument")
        }

        // The cast yields null for a missing or foreign value, which also throws.
        type = arguments?.getSerializable("type") as? ModuleType
            ?: throw IllegalArgumentException("Must not be started without type argument")

        // Bundle.getBoolean returns false for a missing key, so the true fallback applies only
        // when there are no arguments at all.
        showCreateButton = arguments?.getBoolean("show_create_button") ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = LayoutBinding.inflate(
            R.layout.fragment_ooi_comments_and_tasks_module,
            inflater,
            container
        )

        val toolbar = binding.findView<Toolbar>(R.id.toolbar)

        setupToolbar(toolbar)

        fabAdd = binding.findView(R.id.fab_add)
        // Hidden until onActivityCreated sees a user emission, so it never appears while creation
        // is disabled.
        fabAdd?.visibility = View.GONE
        fabAdd?.setOnClickListener { onFabClick(it) }

        val ratingLayout: View? = binding.findView(R.id.rating_layout)
        // INVISIBLE rather than GONE keeps the rating view's space in the layout until the
        // assessment has loaded.
        if (type == ModuleType.REVIEWS && showCreateButton) {
            ratingLayout?.visibility = View.VISIBLE
            ratingView = binding.findView<RatingView>(R.id.rating_view)
            ratingView?.visibility = View.INVISIBLE
            ratingView?.setOnRatingChangedListener { onRatingChanged(it) }
        } else {
            ratingLayout?.visibility = View.GONE
        }

        // The child is added only when the container is empty, so a rebuilt view reuses the
        // restored list instead of stacking a second one.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null && isFragmentUsable()) {
            val context = requireContext()
            val emptyState = buildEmptyState(context, type)
            val query = buildQuery(type)
            childFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fragment_container,
                    CommentsFragment.newBuilder()
                        .dataSource(
                            RelatedQueryProvider(query).apply {
                                // Read from the argument set by newInstance; a missing key or
                                // missing arguments mean no forced refresh.
                                isForceRefresh =
                                    arguments?.getBoolean(
                                        "force_refresh_on_initial_load",
                                        false
                                    ) ?: false
                            }
                        ).emptyState(emptyState)
                        .showCreateButton(showCreateButton)
                        .build()
                ).commitAllowingStateLoss()
        }

        // Passes the child container, which may be null if the layout lacks it.
        setupRootView(binding.findView(R.id.fragment_container))

        return binding.root
    }

    override fun onStart() {
        super.onStart()

        menuListener?.let {
            // Paired with the unregister in onStop; registering again without it would keep a
            // stale receiver.
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(it, MenuDialogFragment.MenuItemReceiver.intentFilter())
        }
    }

    override fun onStop() {
        menuListener?.let {
            // Unregistered before super.onStop, while requireContext is still usable.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }

        super.onStop()
    }

    /**
     * Loads the entries related to the parent id, sorted by creation time; for example POSTS and
     * COMMENTS both produce a COMMENTS query for the same id.
     */
    fun buildQuery(type: ModuleType): RelatedQuery {
        val relationType = when (type) {
            ModuleType.REVIEWS -> RelatedQuery.Type.REVIEWS
            ModuleType.QUESTIONS -> RelatedQuery.Type.QUESTIONS
            ModuleType.TASKS -> RelatedQuery.Type.TASKS
            ModuleType.COMMENTS -> RelatedQuery.Type.COMMENTS
            ModuleType.POSTS -> RelatedQuery.Type.COMMENTS
        }
        return RelatedQuery.builder().id(relatedOoi.id).type(relationType)
            .sortBy(RelatedQuery.SortBy.CREATED_AT)
            .build()
    }

    /**
     * Returns an empty list when ratingView is null (every module but reviews, or creation
     * disabled) or its parent is not a View; otherwise one pair whose transition name may be null.
     */
    override fun getSharedElements(vararg extras: Any?) = buildList<Pair<View, String>> {
        val view: View? = ratingView?.parent as? View
        if (view != null) {
            add(Pair.create(view, ViewCompat.getTransitionName(view)))
        }
    }

    override fun onItemShare(
        fragment: CommentsFragment,
        ooi: OoiDetailed
    ) {
        // Shared elements come from the child list for the shared item, not from this fragment.
        OoiNavigation.openSnippetDetail(this, ooi, fragment.sharedElements(ooi))
    }

    override fun onItemClick(fragment: CommentsFragment, ooi: OoiDetailed) {
        // Passes showCreateButton on, so the answers screen keeps the same creation restriction.
        OoiNavigation.showCommentAnswers(this, ooi, showCreateButton)
    }

    override fun onAuthorClick(
        fragment: CommentsFragment,
        ooi: OoiDetailed,
        author: Author
    ) {
        OoiNavigation.showAuthor(this, author)
    }

    override fun onItemEdit(fragment: CommentsFragment, ooi: OoiDetailed) {
        OoiNavigation.openEditor(this, ooi)
    }

    override fun onItemReport(fragment: CommentsFragment, ooi: OoiDetailed) {
        // Only the id is reported, not the whole item.
        OoiNavigation.reportContent(this, ooi.id)
    }

    companion object {
        /**
         * Builds the empty state shown when the module has no entries.
         */
        fun buildEmptyState(context: Context, type: ModuleType): EmptyStateBuilder = when (type) {
            // TASKS and COMMENTS get a title but no text, and POSTS uses its own image; each type
            // yields exactly one empty state.
            ModuleType.REVIEWS -> EmptyStateBuilder.create()
                .image(R.drawable.comments_empty)
                .title(context.getString(com.zendelix.navigation.R.string.comments_firstReviewTitle))
                .text(context.getString(com.zendelix.navigation.R.string.comments_firstReviewText))
                .build()

            ModuleType.QUESTIONS -> EmptyStateBuilder.create()
                .image(R.drawable.comments_empty)
                .title(context.getString(com.zendelix.navigation.R.string.contribution_firstQuestion_title))
                .text(context.getString(com.zendelix.navigation.R.string.contribution_firstQuestion_text))
                .build()

            ModuleType.TASKS -> EmptyStateBuilder.create()
                .image(R.drawable.tasks_empty)
                .title(context.getString(com.zendelix.navigation.R.string.task_no_content))
                .build()

            ModuleType.COMMENTS -> EmptyStateBuilder.create()
                .image(R.drawable.comments_empty)
                .title(context.getString(com.zendelix.navigation.R.string.comment_create))
                .build()

            ModuleType.POSTS -> EmptyStateBuilder.create()
                .image(R.drawable.ic_comment_200)
                .title(context.getString(com.zendelix.navigation.R.string.socialgroups_first_post_title))
                .text(context.getString(com.zendelix.navigation.R.string.socialgroups_first_post_text))
                .build()
        }

        /**
         * Factory method for creating a new instance.
         *
         * @param type               The module type.
         * @param relatedOoi         The related `Ooi` of the [Comment]s.
         * @param showCreateButton   `true` if the create button should be present.
         * @param forceRefreshOnInitialLoad `true` if the data should be refreshed on initial load, `false` otherwise.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            type: ModuleType,
            relatedOoi: RelatedOoi,
            showCreateButton: Boolean,
            forceRefreshOnInitialLoad: Boolean = false
        ): CommentsAndTasksFragment {
            // The keys here must match those read in onCreate and onCreateView; "module_title_id"
            // is stored but not read anywhere in this class.
            val args = Bundle().apply {
                putSerializable("type", type)
                putInt("module_title_id", getTitleResId(type))
                BundleUtils.put(this, "relatedOoi", relatedOoi)
                putBoolean("show_create_button", showCreateButton)
                putBoolean("force_refresh_on_initial_load", forceRefreshOnInitialLoad)
            }

            return CommentsAndTasksFragment().also { it.arguments = args }
        }

        @JvmStatic
        @JvmOverloads
        fun fromSnippet(
            type: ModuleType,
            ooiSnippet: OoiSnippet,
            forceRefreshOnInitialLoad: Boolean = false
        ) = newInstance(
            type,
            AddressBuilderKt.asRelatedOoi(ooiSnippet),
            ooiSnippet.meta?.premium?.isUserAccess ?: true,
            forceRefreshOnInitialLoad
        )

        /**
         * @return A translated title resource ID for the module type.
         */
        fun getTitleResId(type: ModuleType) = when (type) {
            // Each module type maps to its own title string, so POSTS shows a posts title even
            // though it loads comments.
            ModuleType.REVIEWS -> {
                com.zendelix.navigation.R.string.contribution_reviews
            }
            ModuleType.QUESTIONS -> {
                com.zendelix.navigation.R.string.contribution_questions
            }
            ModuleType.TASKS -> {
                com.zendelix.navigation.R.string.tasks_and_inspections
            }
            ModuleType.COMMENTS -> {
                com.zendelix.navigation.R.string.comments
            }
            ModuleType.POSTS -> {
                com.zendelix.navigation.R.string.groups_posts_title
            }
        }
    }
}
