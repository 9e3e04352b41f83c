/*
 * Hosts a social activity feed and a user-recommendations list as child fragments in the same
 * container, with the recommendations added hidden. The feed reports each load through
 * onItemsLoaded, which shows the recommendations only when that load has no items and an error,
 * and hides them otherwise. onCreateView looks both children up by tag before building them, so
 * fragments restored by the fragment manager are reused rather than added again. onItemsLoaded
 * returns early until onCreateView has set recommendationsFragment.
 */
package app.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import data.DataResult
import app.datasource.SocialFeedDataSource
import app.extensions.isFragmentUsable
import app.feed.FeedFragment
import binding.LayoutBinding
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import app.nearby.OoiDataSource
import app.nearby.RecommendationsQueryProvider
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.showcase.framework.BaseFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class DiscoverCommunityFragment : BaseFragment(), FeedFragment.Listener {

    private var feedFragment: FeedFragment? = null
    /**
     * Stays null until onCreateView finds or builds the list; while it is null, onItemsLoaded does
     * nothing.
     */
    private var recommendationsFragment: BaseFragment? = null

    override fun onItemsLoaded(fragment: FeedFragment, result: DataResult<FeedItem>) {
        if (!isFragmentUsable()) return

        val recommendationsFragment = this.recommendationsFragment ?: return

        // This is true only when a load came back with no items and an error. A null item list
        // never counts as an error.
        val hasLocalError = result.items?.isEmpty() == true && result.error != null
        // For example, an empty list with an error shows the recommendations, while a null list
        // with an error, or an empty list without one, hides them.
        if (hasLocalError) {
            childFragmentManager
                .beginTransaction()
                .show(recommendationsFragment)
                .commit()
        } else {
            childFragmentManager
                .beginTransaction()
                .hide(recommendationsFragment)
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LayoutBinding.inflate(R.layout.fragment_discover_community, inflater, container)

        // A feed restored under this tag is kept, and a new one is built only when none is found
        // and the fragment is usable.
        feedFragment = childFragmentManager.findFragmentByTag("feed_fragment") as? FeedFragment
        if (feedFragment == null && isFragmentUsable()) {
            val socialQuery = SocialFeedQuery.builder()
                .type(SocialFeedQuery.Type.ACTIVITY)
                .build()
                .let { SocialFeedDataSource(it) }

            feedFragment = FeedFragment.builder()
                .setDataSource(socialQuery)
                .setSwipeToRefresh(true)
                .setEmptyView(FeedFragment.buildEmptyView(requireContext(), socialQuery))
                .build()

            childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, feedFragment!!, "feed_fragment")
                .commit()
        }

        // The tag lookup lets a restored recommendations list be reused; a fragment under this tag
        // that is not a ChallengeListBuilder counts as missing.
        recommendationsFragment = childFragmentManager.findFragmentByTag("recommendations_fragment") as? ChallengeListBuilder
        if (recommendationsFragment == null && isFragmentUsable()) {

            val listBuilder = ChallengeListBuilder.builder()
                .moreVisible(false)
                .titleVisible(true)
                .title(getString(com.zendelix.navigation.R.string.userRecommendations))

            val snippetListFragmentBuilder = SnippetListFragment.newBuilder()
                .setMode(1)
                .setBackgroundColor2(R.color.oa_gray_background)
                .setMaxVisibleItems(10)
                .setNestedScrolling(false)
                .setOrientation(RecyclerView.VERTICAL)
                .clearActionMenus()
                .setClickable(true, false)
                .setSwipeToRefresh(false)
                .setAdsEnabled(false)

            val dataSource: OoiDataSource =
                RecommendationsQueryProvider(
                    UserRecommendationsQuery.builder().type(UserRecommendationsQuery.Type.SOCIAL).build()
                ).apply {
                    isCacheEnabled = true
                }

            recommendationsFragment = listBuilder
                .list(snippetListFragmentBuilder.setDataSource(dataSource))
                .build()

            // The list shares the feed's container but starts hidden, so only a failed, empty feed
            // load in onItemsLoaded makes it visible.
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, recommendationsFragment!!, "recommendations_fragment")
                .hide(recommendationsFragment!!)
                .commit()
        }

        return binding.root
    }

    companion object {
    }
}
