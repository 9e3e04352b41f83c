/*
 * Declares requests driven by a UserRecommendationsQuery, shaped like the recently module.
 * Detailed objects and snippets come as PageableRequests, and ids come as a BaseRequest of
 * IdListResponse; each of these has a CachingOptions overload.
 */
package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

public interface CommunityRecommendationsModule : BaseModule {

    public fun findOois(query: UserRecommendationsQuery): PageableRequest<OoiDetailed>

    public fun findOois(query: UserRecommendationsQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed>

    public fun findOoiSnippets(query: UserRecommendationsQuery): PageableRequest<OoiSnippet>

    public fun findOoiSnippets(query: UserRecommendationsQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet>

    public fun findIds(query: UserRecommendationsQuery): BaseRequest<IdListResponse>

    public fun findIds(query: UserRecommendationsQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>

    /**
     * This is the only call here with no query and no CachingOptions overload, and it returns a
     * ForYouAnswer instead of objects or ids.
     */
    public fun loadRecommendedForYou(): BaseRequest<ForYouAnswer>
}
