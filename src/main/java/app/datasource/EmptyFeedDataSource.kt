/*
 * Answers a feed request without any server call: fetch hands its listener a pager over an empty
 * list at once, before it returns, and no broadcast ever loads it again.
 */
package app.datasource

import android.content.IntentFilter
import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.paging.Pager

/** A feed without items: its one page is empty, and the screen shows its empty state. */
class EmptyFeedDataSource : FeedDataSource() {

    override fun intentFilters(): Array<IntentFilter> = emptyArray()

    override fun fetch(oax: OAX, pageSize: Int, cachingOptions: CachingOptions?, listener: ResultListener<Pager<FeedItem>>) {
        listener.onResult(Pager(0, -1, pageSize, pageSize, { ResultRequest(emptyList()) }, Pager.createIdProvider(emptyList())))
    }

    /**
     * There is no state, so nothing is written, and createFromParcel needs to read nothing back to
     * rebuild an equal source.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<EmptyFeedDataSource> {
        override fun createFromParcel(source: Parcel) = EmptyFeedDataSource()

        override fun newArray(size: Int) = arrayOfNulls<EmptyFeedDataSource>(size)
    }
}
