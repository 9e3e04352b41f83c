package feedsource

import android.content.IntentFilter
import android.os.Parcel
import android.os.Parcelable
import app.datasource.FeedDataSource
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.api.community.query.FeedQuery
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions

/**
 * The feed shown on an owner's page (an organization's latest contents): the platform's feed,
 * paged by the screen. The feed query names no owner, so the page shows the platform's feed.
 */
class FeedOwner(val id: String, val type: OoiType) : FeedDataSource() {

    override fun intentFilters(): Array<IntentFilter> = emptyArray()

    override fun fetch(oax: OAX, pageSize: Int, cachingOptions: CachingOptions?, listener: ResultListener<Pager<FeedItem>>) {
        val query = FeedQuery.builder().count(pageSize).build()
        val request = if (cachingOptions == null) oax.community().loadFeed(query) else oax.community().loadFeed(query, cachingOptions)
        listener.onResult(request.pager(0))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<FeedOwner> {
        override fun createFromParcel(source: Parcel) = FeedOwner(source.readString()!!, OoiType.valueOf(source.readString()!!))

        override fun newArray(size: Int) = arrayOfNulls<FeedOwner>(size)
    }
}
