/*
 * Shows a feed card with a pager of suggested users to follow. Construction inflates the layout
 * and finds the pager; bindFeedItem then installs a one-page FollowPagerAdapter whose fragment
 * lists the feed item's content ids as a horizontal snippet list. Page fragments go to the host
 * fragment's child fragment manager, and setPagerId gives each card's pager its own id.
 */
package app.feed.views

import android.content.Context
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.feed.WhoToFollowFeedItem
import com.zendelix.sdk.utils.CollectionUtils.asIdList
import com.zendelix.showcase.content.feed.views.LazyViewPager
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.DividerConfiguration

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import app.list.decor.SnippetListContainerFragment
import app.list.decor.SnippetListFragment

import dimensions.DimensionUtils

import images.ImageUrls

import formatting.OoiFormatter

internal class FollowFeedView(
   context: Context,
   fragment: BaseFragment
) : ConstraintLayout(context), ImageUrls.SharedElementProvider {

   private var fragment: BaseFragment? = null

   private var viewPager: LazyViewPager? = null

   /**
    * Property initializers and init blocks run in declaration order, so the null initializers
    * above run before init assigns the fields; declared below this block they would null them
    * again.
    */
   init {
      init(context, fragment)
   }

   private fun init(context: Context, fragment: BaseFragment) {
      this.fragment = fragment

      inflate(context, R.layout.list_item_feed_follow, this)

      viewPager = findViewById(R.id.view_pager)
      viewPager?.setWrapContent(true)
   }

   fun bindFeedItem(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, feedItem: FeedItem) {
      // Items of any other type leave the view unchanged; oa, glideRequests and formatter are not
      // used here.
      if (feedItem !is WhoToFollowFeedItem) return

      fragment?.let { fragment ->
         if (feedItem.contentIds != null) {
            // A null contentIds leaves any adapter from an earlier bind in place; otherwise a new
            // adapter is built on every bind.
            viewPager?.setAdapterLazy(
               FollowPagerAdapter(
                  fragment.childFragmentManager,
                  asIdList(feedItem.contentIds)
               )
            )
         }
      }
   }

   /**
    * FragmentStatePagerAdapter adds page fragments to the container by the pager's view id, so
    * pagers sharing one fragment manager need distinct ids for their pages to land in the right
    * pager.
    */
   fun setPagerId(id: Int) {
      viewPager?.id = id
   }

   override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
      return ArrayList()
   }

   /**
    * getCount is 1, so position is always 0 and the one page shows the whole id list.
    */
   private inner class FollowPagerAdapter(
      fragmentManager: FragmentManager,
      private val userIds: List<String>
   ) : FragmentStatePagerAdapter(fragmentManager) {

      private val pagePadding = DimensionUtils.dpToPx(context, 16f)

      // Creates the single page fragment with the suggested users.
      override fun getItem(position: Int): Fragment {
         // Wraps a horizontal snippet list of userIds, with up to ten visible items and the footer
         // action enabled, in a container titled with the suggested-following heading.
         val fragment = SnippetListContainerFragment.builder().snippetBuilder(
            SnippetListFragment.newBuilder()
               .setMode(5)
               .setSnippetIdList(userIds)

               .setFooterActionEnabled(true)

               .setClickable(true, false)
               .setItemBackgroundColor(com.zendelix.navigation.R.color.oa_white)
               .setItemPadding(
                  pagePadding,
                  pagePadding,
                  pagePadding,
                  pagePadding
               )
               .setMaxVisibleItems(10)

               .setRecyclerViewPadding(
                  pagePadding,
                  pagePadding,
                  pagePadding,
                  pagePadding
               )

               .setAutoHideIfEmpty(true)
               .setBackgroundColor2(R.color.oa_gray_background)
               .setOrientation(RecyclerView.HORIZONTAL)

               // No margins, no dividers, but spacings
               .setDividerConfiguration(
                  DividerConfiguration.builder()
                     .spacing(16)
                     .inset(0)
                     .drawLine(false)
                     .includeEdges(true)
                     .build()
               )
         )
            .title(context.getString(com.zendelix.navigation.R.string.feedfollow_suggested_following_heading))
            .headerPadding(true)
            .build()

         return fragment
      }

      override fun getCount(): Int {
         return 1
      }

      /**
       * With POSITION_NONE, ViewPager treats every existing page as removed when the adapter's
       * data set changes and asks getItem for a fresh fragment.
       */
      override fun getItemPosition(item: Any): Int {
         return PagerAdapter.POSITION_NONE // Make sure that adapter gets redrawn and don't use cached item.
      }
   }

}
