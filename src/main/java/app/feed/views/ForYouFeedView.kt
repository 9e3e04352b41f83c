/*
 * Shows a feed card with a header image, a collection button and, when the item carries content
 * ids, a pager of snippet pages with dot indicators. init inflates the layout, fixes the pager
 * height at 300 dp and finds the views; bindFeedItem then loads the image, builds the button text
 * and either installs a ForYouPagerAdapter or keeps the pager hidden. Each pager page is a child
 * fragment of the host BaseFragment showing up to three ids. Clicks on the button, and on the
 * image when there are no ids, go through an analytics call to the listener set with
 * setOnFeedItemClickListener.
 */
package app.feed.views

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Priority
import com.google.android.material.tabs.TabLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.feed.ForYouFeedItem
import com.zendelix.sdk.utils.CollectionUtils.asIdList
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.content.feed.views.LazyViewPager
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.DividerConfiguration
import com.zendelix.showcase.framework.views.StandardButton

import app.list.decor.SnippetListContainerFragment
import app.list.decor.SnippetListFragment

import dimensions.DimensionUtils


import java.util.Locale

import images.ImageUrls

import collections.CollectionHelper

import text.LocalizedText

import formatting.OoiFormatter

internal class ForYouFeedView(
   context: Context,
   fragment: BaseFragment
) : ConstraintLayout(context), ImageUrls.SharedElementProvider {

   private var fragment: BaseFragment? = null

   private var imageView: ImageView? = null
   private var viewCollectionButton: StandardButton? = null
   private var viewPager: LazyViewPager? = null
   private var tabDots: TabLayout? = null

   private var feedItemClickListener: OnClickListener? = null

   /**
    * As in the other feed views, the nullable fields are declared above so their initializers run
    * before this block fills them.
    */
   init {
      init(context, fragment)
   }

   private fun init(context: Context, fragment: BaseFragment) {
      this.fragment = fragment

      inflate(context, de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.list_item_feed_for_you, this)
      // The view is created in code without parent layout params, so it sets its own: full width,
      // height from its content.
      layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

      imageView = findViewById(com.huawei.wearengine.R.id.image)

      viewCollectionButton = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.view_collection_button)

      viewPager = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.view_pager)
      viewPager?.setViewPagerHeight(DimensionUtils.dpToPx(context, 300f))

      tabDots = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.tabDots)
   }

   fun bindFeedItem(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, feedItem: FeedItem) {
      if (feedItem !is ForYouFeedItem) return

      imageView?.let { view ->
         glideRequests.load(
            OAImage.builder(feedItem.image.id)
               .max()
               .alpha(true)
               .build()
         )
            .priority(Priority.LOW)
            .into(view)
      }

      if (feedItem.contentIds == null) {
         // Without ids the button shows two lines; for button text Tours and itemCount 12 it reads
         // TOURS, a line break, then the localized entries text with 12, lowercased in the default
         // locale.
         val spannableSmall = SpannableString(feedItem.buttonText.uppercase() + System.lineSeparator()) // Put the button text, followed by normal text in a new line.

         val countString = LocalizedText.create(context, R.string.snippet_list_entries)
            .arg(feedItem.itemCount.toString())
            .build()
            .lowercase(Locale.getDefault())
         // Both spans cover the whole count string, keeping it at the button's text size in a
         // normal style.
         val spannableBig = SpannableString(countString).apply {
            setSpan(RelativeSizeSpan(1f), 0, length, 0)
            setSpan(StyleSpan(Typeface.NORMAL), 0, length, 0)
         }

         viewCollectionButton?.text = SpannableStringBuilder.valueOf(spannableSmall).append(spannableBig)

         // Only this branch gives the image a click listener, reporting false to trackPermission.
         imageView?.setOnClickListener { view: View ->
            AnalyticsFacade.trackPermission(false)
            feedItemClickListener?.onClick(view)
         }
      } else {
         viewCollectionButton?.text = feedItem.getButtonText().uppercase()
      }

      // Hiding both first means a view bound earlier to an item with ids does not keep showing its
      // pager for an item without them.
      viewPager?.visibility = View.GONE
      tabDots?.visibility = View.GONE

      fragment?.let { fragment ->
         if (feedItem.contentIds != null) {
            viewPager?.apply {
               visibility = View.VISIBLE

               setAdapterLazy(
                  ForYouPagerAdapter(
                     fragment.childFragmentManager,
                     asIdList(feedItem.contentIds)
                  )
               )

               // Keeps up to three pages on each side of the current one alive, so short swipes do
               // not recreate page fragments.
               offscreenPageLimit = 3
            }

            tabDots?.apply {
               visibility = View.VISIBLE
               // Passing true makes the dots repopulate whenever the pager's adapter changes,
               // matching the page count of the new adapter.
               setupWithViewPager(viewPager, true)
            }
         }
      }

      // Replaced on every bind, so the click always reports whether the current item has ids.
      viewCollectionButton?.setOnClickListener { view: View ->
         AnalyticsFacade.trackPermission(feedItem.contentIds != null)
         feedItemClickListener?.onClick(view)
      }
   }

   fun setOnFeedItemClickListener(onFeedItemClickListener: OnClickListener?) {
      this.feedItemClickListener = onFeedItemClickListener
   }

   fun setPagerId(id: Int) {
      viewPager?.id = id
   }

   override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
      return ArrayList()
   }

   private inner class ForYouPagerAdapter(
      fragmentManager: FragmentManager,
      private val ids: List<String>
   ) : FragmentStatePagerAdapter(fragmentManager) {

      private val pagePadding = DimensionUtils.dpToPx(context, 16f)

      // Creates the page fragment showing the ids of the given page, three per page.
      override fun getItem(position: Int): Fragment {
         // getItem takes the chunk at position; with seven ids, positions 0, 1 and 2 get ids 1 to
         // 3, 4 to 6 and the seventh alone.
         val mode = 17

         val fragment = SnippetListContainerFragment.builder().snippetBuilder(
            SnippetListFragment.newBuilder()
               .setMode(mode)
               .setSnippetIdList(CollectionHelper.chunked(ids, 3)[position])

               .setClickable(true, false)
               .setItemSnapping(true)
               .setItemPadding(
                  pagePadding,
                  pagePadding,
                  pagePadding,
                  pagePadding
               )

               .setAutoHideIfEmpty(true)
               .setBackgroundColor2(R.color.oa_white)
               .setOrientation(RecyclerView.VERTICAL)

               // No margins, no dividers, but spacings
               .setDividerConfiguration(
                  DividerConfiguration.builder()
                     .spacing(8)
                     .inset(0)
                     .drawLine(false)
                     .includeEdges(false)
                     .build()
               )
         ).build()

         return fragment
      }

      override fun getCount(): Int {
         // Rounds up size / 3: seven ids give 9 / 3 = 3 pages, six give 8 / 3 = 2, and no ids give
         // 0 pages.
         return (ids.size + 2) / 3 // one page a chunk of up to three ids, as getItem takes them
      }

      override fun getItemPosition(item: Any): Int {
         return PagerAdapter.POSITION_NONE // Make sure that adapter gets redrawn and don't use cached item.
      }
   }
}
