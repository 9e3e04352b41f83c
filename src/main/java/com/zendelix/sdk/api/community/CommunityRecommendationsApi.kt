/*
 * Builds requests for the signed-in user's recommendations. Each request is wrapped by
 * createSessionBasedRequest, so the session's token goes into the headers. The paged finders work
 * in two stages: idBlocks asks findIds for one block of ids at a time, and
 * createChainedPagerRequest passes each block to the contents module, which loads full objects or
 * snippets with the same caching options. findIds is both a public call and the id source for
 * paging, so a change to its URI or parsing reaches every paged result.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunityRecommendationsModule
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform

/**
 * Recommendations for the signed-in user: "For you" (GET community/recommendations/foryou) and
 * those of a type (GET community/recommendations, paged by ids), loaded by the contents module.
 */
public class CommunityRecommendationsApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityRecommendationsModule {

    /**
     * A getter, so each read builds new options with the UPDATE policy; every overload without
     * options passes these on.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    /**
     * The GET answer is parsed as a contents answer of raw JSON objects before the transform
     * replaces it.
     */
    override fun loadRecommendedForYou(): BaseRequest<ForYouAnswer> =
        RequestFactory.createSessionBasedRequest(oa) { session ->
            createBaseRequest(
                createHttpGet(getBaseUriBuilder().appendPath("community").appendPath("recommendations").appendPath("foryou"),
                    RequestFactory.createHeaders(session.token)),
                object : TypeReference<ContentsAnswer<ObjectNode>>() {},
                defaultCachingOptions
            )
        }.transform { ForYouAnswer() } // The answer type holds none of the recommendations yet.

    override fun findOois(query: UserRecommendationsQuery): PageableRequest<OoiDetailed> = findOois(query, defaultCachingOptions)

    /**
     * query.count goes to the pager as the total, and each block's ids come from idBlocks with the
     * same options that load the objects.
     */
    override fun findOois(query: UserRecommendationsQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed> =
        RequestFactory.createChainedPagerRequest(query.count, { ids -> oa.contents().loadOois(ids, cachingOptions) }, idBlocks(query, cachingOptions))

    override fun findOoiSnippets(query: UserRecommendationsQuery): PageableRequest<OoiSnippet> = findOoiSnippets(query, defaultCachingOptions)

    /**
     * Same two stages as findOois, except that the contents module loads snippets for each block
     * of ids.
     */
    override fun findOoiSnippets(query: UserRecommendationsQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet> =
        RequestFactory.createChainedPagerRequest(query.count, { ids -> oa.contents().loadOoiSnippets(ids, cachingOptions) }, idBlocks(query, cachingOptions))

    override fun findIds(query: UserRecommendationsQuery): BaseRequest<IdListResponse> = findIds(query, defaultCachingOptions)

    /**
     * This is a GET of community/recommendations with the query's parameters. The answer is parsed
     * as a list of id-list answers and only the first is kept, so an empty list makes first()
     * throw NoSuchElementException.
     */
    override fun findIds(query: UserRecommendationsQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> =
        RequestFactory.createSessionBasedRequest(oa) { session ->
            createBaseRequest(
                createHttpGet(uri("community", "recommendations", query = query), RequestFactory.createHeaders(session.token)),
                object : TypeReference<IdListAnswer>() {},
                cachingOptions
            ).transform<IdListResponse, List<IdListAnswer>> { it.first() }
        }

    /**
     * For each count and start the provider is asked for, it narrows the query with newBlockQuery
     * and runs findIds for that block.
     */
    private fun idBlocks(query: UserRecommendationsQuery, cachingOptions: CachingOptions) =
        Pager.IdProvider { count, start -> findIds(query.newBlockQuery(count, start), cachingOptions) }
}
