/*
 * Pages feed items from a FeedDataSource, with per-page deduplication and automatic loading
 * switched off and the broadcast filters supplied by that source.
 */
package app.detail

import android.app.Application
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.paging.Pager
import app.datasource.FeedDataSource

class FeedPagerLiveData(

        application: Application,

        pageSize: Int,

        private val feedDataSource: FeedDataSource

) : PagerLiveData<FeedItem>(
        application,
        pageSize,
        false,
        false,
        feedDataSource.intentFilters()) {

    /**
     * Delete and restore actions have no effect on the feed.
     */
    override fun onAction(action: PagerAction) {
        /* do nothing */
    }

    override fun fetchPage(oax: OAX, pageSize: Int, forceRefresh: Boolean, listener: (Pager<FeedItem>) -> Unit) {
        // A forced refresh requests the UPDATE caching policy; otherwise null options are passed.
        feedDataSource.fetch(
                oax,
                pageSize,
                if (forceRefresh) CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build() else null,
                ResultListener(listener)
        )
    }

}
