package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunityRecommendationsModule
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.transform

/**
 * Recommendations for the signed-in user: "For you" (GET community/recommendations/foryou); finding recommendations of a type needs the contents
 * module to load their objects, which is not in this build yet, so those requests fail.
 */
public class CommunityRecommendationsApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityRecommendationsModule {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    override fun loadRecommendedForYou(): BaseRequest<ForYouAnswer> =
        RequestFactory.createSessionBasedRequest(oa) { session ->
            createBaseRequest(
                createHttpGet(getBaseUriBuilder().appendPath("community").appendPath("recommendations").appendPath("foryou"),
                    RequestFactory.createHeaders(session.token)),
                object : TypeReference<ContentsAnswer<ObjectNode>>() {},
                defaultCachingOptions
            )
        }.transform { ForYouAnswer() } // The answer type holds none of the recommendations yet.

    override fun findOois(query: UserRecommendationsQuery): PageableRequest<OoiDetailed> = unavailable()
    override fun findOois(query: UserRecommendationsQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed> = unavailable()
    override fun findOoiSnippets(query: UserRecommendationsQuery): PageableRequest<OoiSnippet> = unavailable()
    override fun findOoiSnippets(query: UserRecommendationsQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet> = unavailable()
    override fun findIds(query: UserRecommendationsQuery): BaseRequest<IdListResponse> = RequestFactory.createResultRequest(unsupported())
    override fun findIds(query: UserRecommendationsQuery, cachingOptions: CachingOptions): BaseRequest<IdListResponse> = RequestFactory.createResultRequest(unsupported())

    private fun <T : com.zendelix.sdk.objects.Identifiable> unavailable(): PageableRequest<T> =
        RequestFactory.createPagerRequest(emptyList(), RequestFactory.createResultRequest(unsupported())) { RequestFactory.createResultRequest(unsupported()) }

    private fun unsupported() = UnsupportedOperationException("Recommendations of a type need the contents module, not in this build yet")
}
