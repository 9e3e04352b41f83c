/*
 * Declares requests driven by a UserRecentlyQuery. Detailed objects and snippets come as
 * PageableRequests, and ids come as a BaseRequest of IdListResponse; each call has a
 * CachingOptions overload.
 */
package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.community.query.UserRecentlyQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

public interface CommunityRecentlyModule : BaseModule {

    public fun findOois(query: UserRecentlyQuery): PageableRequest<OoiDetailed>

    public fun findOois(query: UserRecentlyQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed>

    public fun findOoiSnippets(query: UserRecentlyQuery): PageableRequest<OoiSnippet>

    public fun findOoiSnippets(query: UserRecentlyQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet>

    /**
     * Unlike the two find methods above, this is not pageable, because the ids arrive in a single
     * IdListResponse.
     */
    public fun findIds(query: UserRecentlyQuery): BaseRequest<IdListResponse>

    public fun findIds(query: UserRecentlyQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse>
}
