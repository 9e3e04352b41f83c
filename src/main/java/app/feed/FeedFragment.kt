/*
 * Shows a configurable list of feed items in a RecyclerView. The nested Builder writes the
 * settings into a Bundle, and createAdapter and onCreateView read them back. createAdapter and
 * createViewModel override hooks of the base fragment. onCreateView then tunes the list, wrapping
 * it in a SwipeRefreshLayout when allowed, and onDataResult stops that spinner and hands each
 * result to the injected listener. For social feeds of ACTIVITY or COMBINED type, a follow action
 * is added to the adapter and a scroll listener refreshes the top snippet holder on upward
 * scrolls.
 */
package app.feed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.get
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import data.DataResult
import app.datasource.EmptyFeedDataSource
import app.datasource.FeedDataSource
import app.datasource.SocialFeedDataSource
import app.extensions.toSnippet
import app.feed.views.FeedItemView
import foryou.ForYouFragment
import gallery.GalleryFragments
import images.ImageUrls
import base.BaseFragment2
import emptystate.EmptyStateBuilder
import listviews.ColorDividerDecoration
import app.list.decor.SnippetAction
import app.list.decor.SnippetActionHelper
import app.list.decor.SnippetListFragment
import app.navigation.OoiNavigation
import listviews.DividerConfigDecoration
import listviews.SnippetProvider
import dimensions.DimensionUtils
import app.viewmodel.FeedItemViewModel
import app.viewmodel.ChallengeViewModel2
import com.zendelix.navigation.R
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.objects.feed.ChronicleActor
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.DividerConfiguration
import com.zendelix.showcase.modules.OoiDetailFragment
import com.zendelix.showcase.modules.SocialFollowingSearchFragment
import com.zendelix.showcase.modules.UserProfileFragment

/**
 * A Fragment that displays a list of [FeedItem]s
 */
class FeedFragment : BaseFragment2<FeedItem, FeedAdapter>(), ImageUrls.SharedElementProvider,
    SnippetListFragment.ItemLongClickListener, SnippetListFragment.FooterActionListener {

    /**
     * Never assigned in this file; the annotation marks it for the base fragment, and onDataResult
     * reaches it only through a safe call, so a null listener just skips the callback.
     */
    @BaseFragment.InjectField
    private var listener: Listener? = null

    /**
     * Every long-clicked snippet is opened through OoiNavigation. Before that, tours log
     * trackError, users or organizations log trackTimer, and other types log nothing.
     */
    override fun onItemLongClicked(fragment: SnippetListFragment, snippet: OoiSnippet) {
        if (snippet.getType() == OoiType.TOUR) {
            AnalyticsFacade.trackError()
        } else if (snippet.getType() === OoiType.USER || snippet.getType() === OoiType.ORGANIZATION) {
            AnalyticsFacade.trackTimer()
        }
        OoiNavigation.openSnippetAndTrackAd(fragment, snippet)
    }

    /**
     * The spinner check passes only when onCreateView wrapped the list in a SwipeRefreshLayout, so
     * with swipe_to_refresh false the result goes straight to the listener.
     */
    override fun onDataResult(result: DataResult<FeedItem>) {
        // Stop the refresh indicator
        if (recyclerView != null && recyclerView?.parent is SwipeRefreshLayout) {
            (recyclerView?.parent as SwipeRefreshLayout).isRefreshing = false
        }
        listener?.onItemsLoaded(this, result)
    }

    /** Reloads the feed from the start, as a swipe to refresh does. */
    fun refresh() = onSwipeRefresh(this)

    /**
     * Opens the same follow search as the adapter's follow action, but logs trackOffline where
     * onFollowClick logs trackOnline.
     */
    override fun onFooterAction() {
        AnalyticsFacade.trackOffline()
        navigator.openFragment(SocialFollowingSearchFragment.newInstance(), null)
    }

    /**
     * Builder for the arguments of a [FeedFragment].
     * @see [Builder.toBundle]
     */
    class Builder {
        /**
         * These defaults match the fallbacks used when the arguments are read back: nested
         * scrolling, swipe to refresh, white background and different notification colour are all
         * true, and -1 means no item limit.
         */
        private var nestedScrollingEnabled = true
        private var swipeToRefresh = true
        private var maxVisibleItems = -1
        private var whiteBackground = true
        private var useDifferentColorForNotifications = true

        /**
         * Both stay null until set. A null empty view is left out of the bundle, while the data
         * source is written even when null.
         */
        private var emptyView: EmptyStateBuilder? = null
        private var dataSource: FeedDataSource? = null

        fun setNestedScrollingEnabled(nestedScrollingEnabled: Boolean): Builder {
            this.nestedScrollingEnabled = nestedScrollingEnabled
            return this
        }

        fun setSwipeToRefresh(swipeToRefresh: Boolean): Builder {
            this.swipeToRefresh = swipeToRefresh
            return this
        }

        fun setMaxVisibleItems(maxVisibleItems: Int): Builder {
            this.maxVisibleItems = maxVisibleItems
            return this
        }

        fun setWhiteBackground(whiteBackground: Boolean): Builder {
            this.whiteBackground = whiteBackground
            return this
        }

        fun setEmptyView(emptyView: EmptyStateBuilder?): Builder {
            this.emptyView = emptyView
            return this
        }

        fun setDataSource(dataSource: FeedDataSource): Builder {
            this.dataSource = dataSource
            return this
        }

        fun setUseDifferentColorForNotifications(useDifferentColorForNotifications: Boolean): Builder {
            this.useDifferentColorForNotifications = useDifferentColorForNotifications
            return this
        }

        /**
         * Creates a [FeedFragment] with the configured state
         */
        fun build(): FeedFragment {
            // The bundle is created at build time, so changing the builder afterwards doesn't
            // affect a fragment that is already built.
            val fragment = FeedFragment()
            fragment.arguments = toBundle()
            return fragment
        }

        /**
         * Creates a [Bundle] containing the current configuration of this builder
         */
        fun toBundle(): Bundle {
            // The keys read in createAdapter and onCreateView must match these strings exactly,
            // since a mismatch just yields the default on the reading side.
            val bundle = Bundle()
            bundle.putBoolean("nested_scrolling_enabled", nestedScrollingEnabled)
            bundle.putBoolean("swipe_to_refresh", swipeToRefresh)
            bundle.putInt("max_visible_items", maxVisibleItems)
            emptyView?.let { bundle.putParcelable("empty_view_configuration", it) }
            bundle.putParcelable("feed_item_data_source", dataSource)
            bundle.putBoolean("white_background", whiteBackground)
            bundle.putBoolean("use_different_color_for_notification_feed_items", useDifferentColorForNotifications)
            return bundle
        }
    }

    override fun createAdapter(): FeedAdapter {
        // Falls back to true both when there are no arguments and when the key is absent.
        val differentColor = arguments?.getBoolean("use_different_color_for_notification_feed_items", true) ?: true
        val adapter = FeedAdapter(this, differentColor)

        // The source type and its query type decide whether the follow action is added.
        val dataSource = arguments?.getParcelable<FeedDataSource>("feed_item_data_source")

        // Only allow following in non-notifications mode
        if (dataSource is SocialFeedDataSource) {
            val query = dataSource.query()
            // Only ACTIVITY and COMBINED queries get the follow action. NOTIFICATIONS queries,
            // other data sources and a missing source get none. The same test in onCreateView
            // decides whether the scroll listener is added.
            if (query.getType() === SocialFeedQuery.Type.ACTIVITY || query.getType() === SocialFeedQuery.Type.COMBINED) {
                adapter.addAction(
                    getString(R.string.feedfollow_follow_someone_new),
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_add_to_account_24dp
                ) { onFollowClick(this) }
            }
        }

        adapter.setItemClickListener(object : FeedAdapter.Listener {
            override fun onActorClicked(author: ChronicleActor) {
                val userId = author.getId()
                // An actor without an id is ignored, so the click does nothing.
                if (userId != null) {
                    navigator.openFragment(UserProfileFragment.newInstance(requireContext(), userId), null)
                }
            }

            override fun onSnippetAction(item: FeedItem, snippet: OoiSnippet, action: SnippetAction) {
                if (action === SnippetAction.SOCIAL_FOLLOW) {
                    AnalyticsFacade.trackSettings()
                }
                // Every snippet action goes to SnippetActionHelper together with the feed item's
                // id and the fragment's view model. Only SOCIAL_FOLLOW is tracked first.
                SnippetActionHelper.performWithListItemId(
                    getPagerListViewModel(this@FeedFragment),
                    this@FeedFragment,
                    snippet, item.getId(), action
                )
            }

            override fun onFeedItemClicked(item: FeedItem) {
                // For-you items open ForYouFragment. Any other item is turned into a snippet, and
                // the click is dropped when toSnippet returns null.
                if (item.getType() === FeedItem.Type.FOR_YOU_FEED_ITEM) {
                    navigator.openFragment(ForYouFragment.newInstance(), null)
                } else {
                    val snippet = item.toSnippet() ?: return

                    OoiNavigation.openSnippetDetail(this@FeedFragment, snippet, null)
                }
            }


            override fun onCommentClicked(comment: Comment) {
                navigator.openFragment(OoiDetailFragment.fromSnippet(comment), null)
            }

            override fun onOrganizationClicked(organization: OrganizationSnippet) {
                navigator.openFragment(OoiDetailFragment.fromSnippet(organization), null)
            }


            override fun onImagesClicked(images: List<Image>, position: Int) {
                navigator.openFragment(GalleryFragments.newInstance(images, position), null)

            }
        })
        // Only values of 0 or more reach the adapter. Building with setMaxVisibleItems(3) passes 3
        // on, while the default -1 leaves setMaxVisibleItems uncalled.
        val maxVisibleItems = arguments?.getInt("max_visible_items", -1) ?: -1
        if (maxVisibleItems >= 0) {
            adapter.setMaxVisibleItems(maxVisibleItems)
        }
        return adapter
    }

    /**
     * Returns false for every instance, whatever the arguments hold.
     */
    override fun isPagingEnabled(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The steps below unwrap recyclerView and container with !!, so they throw if either is
        // still null after super.onCreateView.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Nested scrolling as configured in the arguments
        val recyclerView = this.recyclerView!!
        recyclerView.isNestedScrollingEnabled = arguments?.getBoolean("nested_scrolling_enabled", true) ?: true

        // Resolve the theme's background color
        val colorTypedValue = TypedValue()
        // With resolveRefs true, resourceId is filled when colorBackground points at a colour
        // resource. That id is used only when white_background is false.
        requireContext().theme.resolveAttribute(android.R.attr.colorBackground, colorTypedValue, true)

        // Set the background color from arguments
        val color = if (arguments?.getBoolean("white_background", true) != false) {
            // The test is != false, so missing arguments or an absent key also pick white. Only an
            // explicit false uses the theme's background.
            R.color.oa_white
        } else {
            colorTypedValue.resourceId
        }
        recyclerView.background = ColorDrawable(ContextCompat.getColor(requireContext(), color))

        // Adds swipe-to-refresh to the list view
        if (arguments == null || arguments?.getBoolean("swipe_to_refresh", true) == true) {
            // The layout params are read before the list is detached, so the refresh layout and
            // the list both keep the original sizing.
            val recyclerViewLayoutParams = recyclerView.layoutParams

            val swipeRefreshLayout = SwipeRefreshLayout(requireContext())
            swipeRefreshLayout.setDistanceToTriggerSync(600)
            // A swipe calls onSwipeRefresh, which clears the view model's items. The spinner is
            // turned off again in onDataResult.
            swipeRefreshLayout.setOnRefreshListener { onSwipeRefresh(this) }

            // Move the recyclerview into the swipe refresh layout
            this.container!!.removeView(recyclerView)
            // The list must be removed from container first, because a View can have only one
            // parent. The refresh layout then takes its place as the container's first child.
            swipeRefreshLayout.addView(recyclerView, recyclerViewLayoutParams)
            this.container!!.addView(swipeRefreshLayout, 0, recyclerViewLayoutParams)
        }

        // Adds a divider between each item
        recyclerView.addItemDecoration(
            ColorDividerDecoration(requireContext(), de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_4b)
        )

        // Adds extra padding to the bottom of the recyclerview
        val padding: Int = DimensionUtils.dpToPx(requireContext(), 16F)
        // setPadding replaces all four sides, so any left, top or right padding the list had
        // becomes zero.
        recyclerView.setPadding(0, 0, 0, padding)

        // Decoration for a single column list with headers and footers
        recyclerView.addItemDecoration(
            DividerConfigDecoration(
                requireContext(), DividerConfiguration.builder()
                    .includeEdges(true).build()
            )
        )

        // Social activity feeds refresh snippet holders while scrolling
        val dataSource = arguments?.getParcelable<FeedDataSource>("feed_item_data_source")
        // The same query test as in createAdapter, so the scroll listener goes only to ACTIVITY
        // and COMBINED social feeds.
        if (dataSource is SocialFeedDataSource) {
            val query = dataSource.query()
            if (query.getType() === SocialFeedQuery.Type.ACTIVITY || query.getType() === SocialFeedQuery.Type.COMBINED) {
                val feedScrollListener = FeedScrollListener()
                recyclerView.addOnScrollListener(feedScrollListener)
            }
        }
        return view
    }

    /**
     * Expects exactly one extra, a FeedItem. Any other input returns an empty list.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        val result: MutableList<Pair<View, String>> = ArrayList()
        if (recyclerView != null && extras.size == 1 && extras[0] is FeedItem) {
            val feedItem = extras[0] as FeedItem
            // indexOf looks the item up by id, and -1 means it isn't in the adapter.
            // findViewByPosition returns null for a row that isn't laid out, which the is-check
            // also rejects, so the result stays empty.
            val adapterPosition = adapter!!.indexOf(feedItem.getId())
            if (adapterPosition != -1) {
                val view = recyclerView?.layoutManager?.findViewByPosition(adapterPosition)
                if (view is FeedItemView) {
                    result.addAll(view.getSharedElements(feedItem))
                }
            }
        }
        return result
    }

    /**
     * Attached in onCreateView only for social ACTIVITY or COMBINED feeds.
     */
    class FeedScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only upward scrolls with negative dy act. Child 0 is the topmost attached row, and
            // its holder is refreshed only if it is a SnippetProvider.Holder.
            if (dy < 0) {
                // scrolling up
                val vh = recyclerView.getChildViewHolder(recyclerView[0])
                if (vh != null && vh is SnippetProvider.Holder) {
                    vh.refresh()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }

        /** The options of an embedded feed: no swipe to refresh, its own scrolling off. */
        @JvmStatic
        fun defaultOptions(): Builder = Builder().setSwipeToRefresh(false)

        /** The feed of [owner] with the [options], nested scrolling and white background as given. */
        @JvmStatic
        fun newInstance(owner: FeedDataSource, nestedScrollingEnabled: Boolean, options: Builder, whiteBackground: Boolean): FeedFragment =
            options.setDataSource(owner).setNestedScrollingEnabled(nestedScrollingEnabled).setWhiteBackground(whiteBackground).build()

        /**
         * Empty data sources get only a title. ACTIVITY and COMBINED social feeds get text, title,
         * a follow button and an image. NOTIFICATIONS gets the same without a button. Any other
         * source returns null.
         */
        @JvmStatic
        fun buildEmptyView(context: Context, dataSource: FeedDataSource): EmptyStateBuilder? {
            if (dataSource is EmptyFeedDataSource) {
                return EmptyStateBuilder.create()
                    .title(context.getString(R.string.list_empty_title)).build()
            } else if (dataSource is SocialFeedDataSource) {
                when (dataSource.query().getType()) {
                    SocialFeedQuery.Type.COMBINED,
                    SocialFeedQuery.Type.ACTIVITY -> return EmptyStateBuilder.create()
                        .text(context.getString(R.string.feedfollow_community_feed_empty_message))
                        .title(context.getString(R.string.feedfollow_community_feed_empty_heading))
                        .buttonText(context.getString(R.string.feedfollow_follow_someone_new))
                        .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.default_empty).build()
                    SocialFeedQuery.Type.NOTIFICATIONS -> return EmptyStateBuilder.create()
                        .text(context.getString(R.string.feedfollow_notification_feed_empty_message))
                        .title(context.getString(R.string.feedfollow_notification_feed_empty_heading))
                        .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.default_empty).build()
                }
            }
            return null
        }

        /**
         * Throws if the fragment's view model is still null.
         */
        private fun getPagerListViewModel(fragment: FeedFragment): ChallengeViewModel2<FeedItem> {
            return fragment.viewModel!!
        }

        // Opens the search for people to follow
        private fun onFollowClick(listFragment: FeedFragment) {
            // Logs trackOnline, then opens the follow search through the given fragment's
            // navigator.
            AnalyticsFacade.trackOnline()
            listFragment.navigator.openFragment(
                SocialFollowingSearchFragment.newInstance(),
                null
            )
        }

        /**
         * Only clears the view model's items. Both refresh() and the swipe listener end here, and
         * the !! throws if no view model exists yet.
         */
        private fun onSwipeRefresh(feedFragment: FeedFragment) {
            val pagerListViewModel: ChallengeViewModel2<FeedItem> = feedFragment.viewModel!!
            pagerListViewModel.clearItems()
        }
    }

    /**
     * A ViewModelProvider scoped to this fragment returns the same FeedItemViewModel for it across
     * configuration changes.
     */
    override fun createViewModel(): ChallengeViewModel2<FeedItem> = ViewModelProvider(this)[FeedItemViewModel::class.java]

    /**
     * Called once for each onDataResult, after the refresh spinner has been stopped.
     */
    interface Listener {
        fun onItemsLoaded(fragment: FeedFragment, result: DataResult<FeedItem>)
    }
}
