package app.datasource

import android.content.IntentFilter
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.paging.Pager

/**
 * Where a feed screen's items come from, handed to the screen in its arguments: [fetch] gives the
 * pager of its items, [intentFilters] the broadcasts after which the feed is loaded again.
 */
abstract class FeedDataSource : Parcelable {

    abstract fun intentFilters(): Array<IntentFilter>

    abstract fun fetch(oax: OAX, pageSize: Int, cachingOptions: CachingOptions?, listener: ResultListener<Pager<FeedItem>>)

    override fun describeContents(): Int = 0
}
