/*
 * Shows, for one profile id, the people following it and the people it follows as two child list
 * fragments stacked in one container. A tab strip picks which of the two is visible. For the local
 * user it also adds a collapsible suggestions list, shown only while the following tab is active.
 * The companion factories build the argument bundle with the id, follower counts and preselected
 * tab index. onCreate rejects a missing id, onCreateView reuses or creates the children and wires
 * the tabs and pull-to-refresh, and onResume/onPause tie the refresh spinner to the community sync
 * status. The selected tab index lives in a field and in the saved state.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView

import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import binding.LayoutBinding
import app.nearby.OoiDataSource
import app.nearby.RecommendationsQueryProvider
import app.nearby.RelatedQueryProvider
import emptystate.EmptyStateBuilder
import app.extensions.isFragmentUsable
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import app.navigation.OoiNavigation
import com.zendelix.showcase.framework.AppFragment

/**
 * Receives sync status changes, and handles "show more" and long-click actions on snippet lists by
 * navigating to new pages.
 */
class SocialFollowingModuleFragment : AppFragment(), RepositoryManager.SyncStatusListener,
        ChallengeListBuilder.ListActionListener, SnippetListFragment.ItemLongClickListener {

    private var tabLayout: TabLayout? = null
    /**
     * Stays null until the first onCreateView. Because it survives view recreation while the
     * instance lives, it takes priority over the saved state and the arguments there.
     */
    private var selectedTabIndex: Int? = null
    /**
     * Either child list stays null if the fragment was not usable when its view was built.
     * switchFragment then does nothing.
     */
    private var followersFragment: ChallengeListBuilder? = null
    private var followingFragment: ChallengeListBuilder? = null
    /**
     * Its visibility is only toggled when a suggestions list exists, so for other profiles the
     * layout's own visibility is kept.
     */
    private var recommendationsContainer: View? = null
    private var recommendationsFragment: ChallengeListBuilder? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * The text of the selected tab becomes the page id. With no selected tab or no tab text, null
     * is passed on.
     */
    override fun onShowMore(fragment: ChallengeListBuilder) {
        var fragmentPageId: String? = null
        if (tabLayout?.getTabAt(tabLayout!!.selectedTabPosition)?.text != null) {
            fragmentPageId = tabLayout?.getTabAt(tabLayout!!.selectedTabPosition)?.text.toString()
        }
        OoiNavigation.openRepositoryQueryPage(this, fragment, arrayOf(ContentListFragmentFactory.ViewType.LIST), 1, fragmentPageId)
    }

    /**
     * Any tag other than "followers_fragment", including null, takes the following branch. For
     * example, tab tag "following_fragment" shows the following list, hides the followers list and
     * makes suggestions visible.
     */
    private fun switchFragment(tag: Any?) {
        if (!isFragmentUsable()) {
            return
        }
        val followersFragment = followersFragment ?: return
        val followingFragment = followingFragment ?: return
        if (tag == "followers_fragment") {
            childFragmentManager
                    .beginTransaction()
                    .show(followersFragment)
                    .hide(followingFragment)
                    .commit()
            if (recommendationsFragment != null) {
                recommendationsContainer?.visibility = View.GONE
            }
        } else {
            childFragmentManager
                    .beginTransaction()
                    .show(followingFragment)
                    .hide(followersFragment)
                    .commit()
            if (recommendationsFragment != null) {
                recommendationsContainer?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fails with IllegalArgumentException for a missing or blank id before any view is built.
     * onCreateView later only rechecks for null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val id = arguments?.getString("ooi_id", null)
        require(!id.isNullOrBlank()) { "Must not be started without id argument" }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binder = LayoutBinding.inflate(R.layout.fragment_social_following_module, inflater, container)

        // Set up the toolbar
        val toolbar = binder.findView<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        val id = arguments?.getString("ooi_id")
        require(id != null) { "Must not be started without id argument" }

        // Decides both the search menu visibility and whether suggestions are created.
        val isLocalUser = RepositoryManager.instance(requireContext())
                .userProfile
                .isLocalUser(id)

        // The search menu item should only be shown in "my" profile
        toolbar?.run {
            if (menu != null) {
                menu.findItem(R.id.item_social_following_search)?.isVisible = isLocalUser
            }
            // Every menu item click opens the search page and reports the click as consumed.
            setOnMenuItemClickListener { navigator.openFragment(SocialFollowingSearchFragment.newInstance(), null); true }
        }

        val hideTabLayout = arguments?.getBoolean("hide_tab_layout", false) ?: false

        val followersFragmentTag = "followers_fragment"
        // After recreation the fragment manager restores children under their tags, so an existing
        // list is reused with its own data source instead of a second one being added.
        followersFragment = childFragmentManager.findFragmentByTag(followersFragmentTag) as? ChallengeListBuilder
        if (followersFragment == null && isFragmentUsable()) {
            val followersDataSource = RelatedQueryProvider(
                    RelatedQuery.builder()
                            .id(id)
                            .type(RelatedQuery.Type.FOLLOWERS)
                            .build()
            )
            // Answers the server gave before are used again.
            followersDataSource.isForceRefresh = false

            val snippetFragment = SnippetListFragment.newBuilder()
                    .setMode(1)
                    .setNestedScrolling(false)
                    .setOrientation(1)
                    .clearActionMenus()
                    .setClickable(true, false)
                    .setSwipeToRefresh(false)
                    .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                    .text(getString(com.zendelix.navigation.R.string.followers_none))
                                    .image(R.drawable.default_empty)
                                    .build()
                    )
                    .setAdsEnabled(false)
                    .setDataSource(followersDataSource)

            // Worked values: a count of 120 sets maxCount to -1; a count of 30, or no argument
            // (0), sets it to 50.
            val followersFragmentCount = arguments?.getInt("followers_count", 0) ?: 0
            // Up to 50 entries without paging; more are paged.
            followersDataSource.maxCount = if (followersFragmentCount > 50) -1 else 50
            val followersFragment: ChallengeListBuilder = ChallengeListBuilder.builder()
                    .list(snippetFragment)
                    .build()
            // Both lists go into the same container. Which one shows is decided later by the tab
            // selection's show/hide in switchFragment.
            childFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, followersFragment, followersFragmentTag)
                    .commit()

            // Assigns the field; the local val of the same name shadows it inside this block.
            this.followersFragment = followersFragment
        }

        val followingFragmentTag = "following_fragment"
        followingFragment = childFragmentManager.findFragmentByTag(followingFragmentTag) as? ChallengeListBuilder
        if (followingFragment == null && isFragmentUsable()) {
            val followingDataSource = RelatedQueryProvider(
                    RelatedQuery.builder()
                            .id(id)
                            .type(RelatedQuery.Type.FOLLOWING)
                            .build()
            )
            // Answers the server gave before are used again.
            followingDataSource.isForceRefresh = false

            val snippetFragment = SnippetListFragment.newBuilder()
                    .setMode(1)
                    .setNestedScrolling(false)
                    .setOrientation(1)
                    .clearActionMenus()
                    .setClickable(true, false)
                    .setSwipeToRefresh(false)
                    .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                    .text(getString(com.zendelix.navigation.R.string.following_none))
                                    .image(R.drawable.default_empty)
                                    .build()
                    )
                    .setAdsEnabled(false)
                    .setDataSource(followingDataSource)

            val followingFragmentCount = arguments?.getInt("following_count", 0) ?: 0
            // Up to 50 entries without paging; more are paged.
            followingDataSource.maxCount = if (followingFragmentCount > 50) -1 else 50
            val followingFragment: ChallengeListBuilder = ChallengeListBuilder.builder()
                    .list(snippetFragment)
                    .build()
            childFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, followingFragment, followingFragmentTag)
                    .commit()

            this.followingFragment = followingFragment
        }

        recommendationsContainer = binder.findView(R.id.fragment_container_recommendations)

        val recommendationsFragmentTag = "recommendations_fragment"
        recommendationsFragment = childFragmentManager.findFragmentByTag(recommendationsFragmentTag) as? ChallengeListBuilder
        // A restored suggestions list is reused whatever the profile. A new one is only built for
        // the local user.
        if (recommendationsFragment == null && isFragmentUsable() && isLocalUser) {
            val suggestionsListBuilder = ChallengeListBuilder.builder()
                    .titleVisible(true)
                    .title(getString(com.zendelix.navigation.R.string.feedfollow_suggested_following_heading))
                    .collapsible(true)

            // Limits the embedded suggestions to 10 visible rows.
            val snippetFragment = SnippetListFragment.newBuilder()
                    .setMode(1)
                    .setBackgroundColor2(R.color.oa_gray_background)
                    .setMaxVisibleItems(10)
                    .setNestedScrolling(false)
                    .setOrientation(1)
                    .clearActionMenus()
                    .setClickable(true, false)
                    .setSwipeToRefresh(false)
                    .setAdsEnabled(false)

            val dataSource: OoiDataSource = RecommendationsQueryProvider(
                    UserRecommendationsQuery.builder()
                            .type(UserRecommendationsQuery.Type.SOCIAL)
                            .build()).apply {
                isHiddenWhenEmpty = true
                isRefreshable = true
            }

            val challengeListFragment = suggestionsListBuilder
                    .list(snippetFragment.setDataSource(dataSource))
                    .build()

            childFragmentManager.beginTransaction()
                    .add(R.id.fragment_container_recommendations, challengeListFragment, recommendationsFragmentTag)
                    .commit()

            recommendationsFragment = challengeListFragment
        }

        swipeRefreshLayout = binder.findView<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The value is in pixels, so the user must pull farther than the default before a refresh
        // starts.
        swipeRefreshLayout?.setDistanceToTriggerSync(600)
        swipeRefreshLayout?.isEnabled = true
        // Refreshes all three lists. The spinner is switched off by onStatusChanged, not here.
        swipeRefreshLayout?.setOnRefreshListener {
            followingFragment?.refresh()
            followersFragment?.refresh()
            recommendationsFragment?.refresh()
        }

        tabLayout = binder.findView<TabLayout>(R.id.tab_layout)
        // Followers is added first (position 0) and following second (position 1), which is the
        // order tabIndexOf relies on.
        tabLayout?.newTab()
                ?.setText(com.zendelix.navigation.R.string.followers)
                ?.setTag(followersFragmentTag)
                ?.let {
                    tabLayout?.addTab(it)
                }

        tabLayout?.newTab()
                ?.setText(com.zendelix.navigation.R.string.following)
                ?.setTag(followingFragmentTag)
                ?.let {
                    tabLayout?.addTab(it)
                }

        // TabLayout selects the first tab when it is added to an empty strip, and that happens
        // before this listener exists, so no callback fires for it.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                switchFragment(tab.tag)

                // Keeps the previous index if the tab strip is gone.
                selectedTabIndex = tabLayout?.selectedTabPosition ?: selectedTabIndex
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Selecting the tab that is already selected lands here. That is what runs
            // switchFragment for the initial select() when the start index is 0.
            override fun onTabReselected(tab: TabLayout.Tab) {
                switchFragment(tab.tag)
            }
        })

        // Order of precedence: the live field, then a saved index of 0 or more, then the argument,
        // then 0. For example, createForUser with "following_fragment" stores 1, so a fresh
        // fragment opens on the following tab.
        var currentTabPosition = this.selectedTabIndex
        if (currentTabPosition == null) {
            currentTabPosition = savedInstanceState?.getInt("current_tab_index", -1)?.takeIf { it >= 0 }
                    ?: arguments?.getInt("current_tab_index", 0) ?: 0
        }
        this.selectedTabIndex = currentTabPosition

        // This select() is what triggers the first switchFragment call, so the show/hide state of
        // the lists depends on it running after the listener is attached.
        tabLayout?.getTabAt(currentTabPosition ?: 0)?.select()

        // TabLayout extends HorizontalScrollView, so the tab bar found here is hidden whenever the
        // flag is set. Only the preselected list is then reachable.
        if (hideTabLayout) {
            tabLayout?.let {
                if (it is HorizontalScrollView) it.visibility = View.GONE
            }
        }

        setupRootView(binder.findView(R.id.fragment_container))

        return binder.root
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the registration in onResume, so no status callbacks reach
        // a paused fragment.
        RepositoryManager.instance(context)
                .unregisterSyncStatusListener(this)
    }

    override fun onResume() {
        super.onResume()
        RepositoryManager.instance(context)
                .registerSyncStatusListener(this)

        val authority = SyncAuthority.COMMUNITY
        // Pushes the current status at once, so the spinner matches a sync that was already
        // running before the listener was registered.
        onStatusChanged(authority, RepositoryManager.instance(context).getSyncStatus(authority))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves 0 when no tab was ever recorded.
        outState.putInt("current_tab_index", selectedTabIndex ?: 0)

        super.onSaveInstanceState(outState)
    }

    /**
     * The spinner shows only while a community sync is running that queries the followers or
     * following repository. Suggestion refreshes do not affect it.
     */
    override fun onStatusChanged(authority: SyncAuthority, syncStatus: SyncStatus) {
        if (authority != SyncAuthority.COMMUNITY) {
            return
        }

        swipeRefreshLayout?.isRefreshing = (syncStatus.isRunning
                && (syncStatus.queriedRepositories.contains(Repository.Type.SOCIAL_FOLLOWERS) || (syncStatus.queriedRepositories.contains(Repository.Type.SOCIAL_FOLLOWING))))
    }

    /**
     * Opens the detail page of the long-pressed snippet, using the list fragment it came from.
     */
    override fun onItemLongClicked(fragment: SnippetListFragment, snippet: OoiSnippet) {
        OoiNavigation.openSnippetDetail(fragment, snippet, null)
    }

    companion object {
        /**
         * Maps a child tag to its tab position; unknown tags fall back to the followers tab (0).
         */
        fun tabIndexOf(preselectedTabTag: String): Int {
            // see onCreateView
            return when (preselectedTabTag) {
                "following_fragment" -> 1
                "followers_fragment" -> 0
                else -> 0
            }
        }

        @JvmStatic
        fun createForOrganization(organizationSnippet: OrganizationSnippet, preselectedTabTag: String): SocialFollowingModuleFragment {
            val args = Bundle()
            args.putString("ooi_id", organizationSnippet.id)
            args.putString("module_title", organizationSnippet.title)
            args.putInt("module_toolbar_menu_id", R.menu.social_following_search_menu)

            val followersCount: Int = organizationSnippet.stats?.followersCount ?: 0
            args.putInt("followers_count", followersCount)
            val followingCount: Int = organizationSnippet.stats?.followingCount ?: 0
            args.putInt("following_count", followingCount)

            args.putInt("current_tab_index", tabIndexOf(preselectedTabTag))
            args.putBoolean("hide_tab_layout", true)

            val fragment = SocialFollowingModuleFragment()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun createForUser(userSnippet: UserSnippet, preselectedTabTag: String): SocialFollowingModuleFragment {
            val args = Bundle()
            args.putString("ooi_id", userSnippet.id)
            args.putString("module_title", userSnippet.title)
            args.putInt("module_toolbar_menu_id", R.menu.social_following_search_menu)

            val followersCount: Int = userSnippet.stats?.followersCount ?: 0
            args.putInt("followers_count", followersCount)
            val followingCount: Int = userSnippet.stats?.followingCount ?: 0
            args.putInt("following_count", followingCount)

            args.putInt("current_tab_index", tabIndexOf(preselectedTabTag))

            val fragment = SocialFollowingModuleFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
