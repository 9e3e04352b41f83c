/*
 * Both find methods build a chained pager. Its id provider calls findIds with a block query per
 * page, and its loader passes those ids to the contents module for full objects or snippets.
 * findIds needs a signed-in session and sends its token. It keeps only the first IdListAnswer of
 * the server's list, and the default policy is UPDATE.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.community.query.UserRecentlyQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.modules.community.CommunityRecentlyModule
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform

/**
 * The contents the signed-in user looked at recently, newest first: ids paged from GET
 * community/recently, loaded by the contents module.
 */
public class CommunityRecentlyApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityRecentlyModule {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    override fun findOois(query: UserRecentlyQuery): PageableRequest<OoiDetailed> = findOois(query, defaultCachingOptions)

    /**
     * Unlike the community contents, the loaded items are not filtered by type; whatever the
     * contents module returns for the ids is passed on.
     */
    override fun findOois(query: UserRecentlyQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed> =
        RequestFactory.createChainedPagerRequest(query.count, { ids -> oa.contents().loadOois(ids, cachingOptions) }, idBlocks(query, cachingOptions))

    override fun findOoiSnippets(query: UserRecentlyQuery): PageableRequest<OoiSnippet> = findOoiSnippets(query, defaultCachingOptions)

    override fun findOoiSnippets(query: UserRecentlyQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet> =
        RequestFactory.createChainedPagerRequest(query.count, { ids -> oa.contents().loadOoiSnippets(ids, cachingOptions) }, idBlocks(query, cachingOptions))

    override fun findIds(query: UserRecentlyQuery): BaseRequest<IdListResponse> = findIds(query, defaultCachingOptions)

    /**
     * The server's list is reduced with first(), which throws NoSuchElementException when the list
     * is empty.
     */
    override fun findIds(query: UserRecentlyQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> =
        RequestFactory.createSessionBasedRequest(oa) { session ->
            createBaseRequest(
                createHttpGet(uri("community", "recently", query = query), RequestFactory.createHeaders(session.token)),
                object : TypeReference<IdListAnswer>() {},
                cachingOptions
            ).transform<IdListResponse, List<IdListAnswer>> { it.first() }
        }

    /**
     * For example, a page of 10 starting at 20 becomes query.newBlockQuery(10, 20) and goes
     * through findIds. Every page therefore repeats the session check.
     */
    private fun idBlocks(query: UserRecentlyQuery, cachingOptions: CachingOptions) =
        Pager.IdProvider { count, start -> findIds(query.newBlockQuery(count, start), cachingOptions) }
}
