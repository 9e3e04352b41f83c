/*
 * Declares social actions that each take an id string and return a BaseRequest of Boolean, plus a
 * social feed returned as FeedItem pages. The nested DataSource builds the raw feed answer as a
 * ContentsIdDataListAnswer.
 */
package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.ContentsIdDataListAnswer
import com.zendelix.sdk.api.community.query.SocialFeedQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.feed.FeedItem

public interface CommunitySocialModule : BaseModule {

    public fun follow(id: String): BaseRequest<Boolean>

    public fun unfollow(id: String): BaseRequest<Boolean>

    public fun block(id: String): BaseRequest<Boolean>

    public fun unblock(id: String): BaseRequest<Boolean>

    public fun removeFollower(id: String): BaseRequest<Boolean>

    public fun loadSocialFeed(query: SocialFeedQuery): PageableRequest<FeedItem>

    /**
     * Unlike the caching overloads in the other modules, cachingOptions is nullable here.
     */
    public fun loadSocialFeed(query: SocialFeedQuery, cachingOptions: CachingOptions?): PageableRequest<FeedItem>

    public interface DataSource {

        // Both the DataSource and the CachingOptions arguments are nullable, unlike the non-null
        // ones in the other DataSource interfaces.
        public fun loadSocialFeedRequest(dataSource: DataSource?, query: SocialFeedQuery, cachingOptions: CachingOptions?): BaseRequest<ContentsIdDataListAnswer<FeedItem>>
    }
}
