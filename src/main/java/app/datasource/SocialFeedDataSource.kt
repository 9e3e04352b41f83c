/*
 * Loads the social feed through the community API for the query it holds, and is parceled by its
 * query's type alone. CREATOR rebuilds the query from that type with a fresh builder, so the feed
 * after a round trip asks for the same type again.
 */
package app.datasource

import android.content.IntentFilter
import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.feed.FeedItem
import com.zendelix.sdk.paging.Pager

/**
 * The signed-in user's social feed of the query's type, reloaded after a sync reset and after a
 * follow or unfollow has reached the server (the following list's sync).
 */
class SocialFeedDataSource(private val query: SocialFeedQuery) : FeedDataSource() {

    fun query(): SocialFeedQuery = query

    override fun intentFilters(): Array<IntentFilter> = arrayOf(
        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.SOCIAL_FOLLOWING, "*"),
    )

    override fun fetch(oax: OAX, pageSize: Int, cachingOptions: CachingOptions?, listener: ResultListener<Pager<FeedItem>>) {
        // The page size goes into a new builder from the query, so the stored query keeps its own
        // count between calls.
        listener.onResult(oax.community().social().loadSocialFeed(query.newBuilder().count(pageSize).build(), cachingOptions).pager(0))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the enum name goes in; createFromParcel reads exactly this one string back.
        dest.writeString(query.type.name)
    }

    companion object CREATOR : Parcelable.Creator<SocialFeedDataSource> {
        /**
         * The name is turned back by valueOf, so a missing string fails at the !! and an unknown
         * name throws.
         */
        override fun createFromParcel(source: Parcel) =
            SocialFeedDataSource(SocialFeedQuery.builder().type(SocialFeedQuery.Type.valueOf(source.readString()!!)).build())

        override fun newArray(size: Int) = arrayOfNulls<SocialFeedDataSource>(size)
    }
}
