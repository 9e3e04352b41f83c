/*
 * Answers ad campaign lookups, first asking an optional data source from the configuration and
 * falling back to an HTTP GET on the adscampaign/placement path. The inner RemoteDataSource holds
 * that HTTP path and is handed to the configured source as well as used as the fallback. The
 * snippet and detailed searches page through the id results from findAdIds and load the matching
 * contents block by block, so every search goes through the same id lookup.
 */
package com.zendelix.sdk.api.adscampaign

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.transform
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.InvalidParameterException
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.AdsCampaignModule
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import okhttp3.Request

internal class AdsCampaignApi(oa: OABase, configuration: Configuration) :
    BaseApi(oa, configuration), AdsCampaignModule {

    private val remoteDataSource = RemoteDataSource()

    inner class RemoteDataSource : AdsCampaignModule.DataSource {

        override fun findIds(
            source: AdsCampaignModule.DataSource?,
            query: AdsCampaignQuery,
            options: CachingOptions?
        ): BaseRequest<IdListResponse> {

            // Id must be numeric
            val contentId = query.contentId
            // A null or blank contentId passes; otherwise it must consist only of ASCII digits, so
            // "123" passes while "12a" or "-5" returns a ready-made request built from an
            // InvalidParameterException and no HTTP call is made.
            if (!contentId.isNullOrBlank() && !contentId.matches("[0-9]+".toRegex())) {
                return RequestFactory.createResultRequest(InvalidParameterException("Id must be numeric"))
            }

            // The query's parameters go into the URL, the answer is parsed as IdListAnswer under
            // the given caching options, and the identity transform returns the single result as a
            // BaseRequest of IdListResponse.
            return createAvalancheRegionsRequest(query)
                .let { createBaseRequest(it, object : TypeReference<IdListAnswer>() {}, options) }
                .let { RequestFactory.createSingleResultRequest(it) }
                .transform { it }
        }
    }

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder()
            .maxStale(1800)
            .policy(CachingOptions.Policy.UPDATE)
            .build()

    override fun findAdIds(query: AdsCampaignQuery): BaseRequest<IdListResponse> {
        return findAdIds(query, null)
    }

    override fun findAdSnippets(query: AdsCampaignQuery): PageableRequest<OoiSnippet> {
        return findAdSnippets(query, null)
    }

    override fun findAds(query: AdsCampaignQuery): PageableRequest<OoiDetailed> {
        return findAds(query, null)
    }

    override fun findAdIds(
        query: AdsCampaignQuery,
        options: CachingOptions?
    ): BaseRequest<IdListResponse> {
        // When a data source is configured it is asked first and given remoteDataSource; a null
        // response from it falls back to the remote lookup. With no data source configured, the
        // remote lookup runs directly. The fallback calls pass null as the source.
        return configuration.adsCampaignDataSource
            ?.findIds(remoteDataSource, query, options)
            ?.chainOptional { response ->
                response?.let { RequestFactory.createResultRequest(it) }
                    ?: remoteDataSource.findIds(null, query, options)
            }
            ?: remoteDataSource.findIds(null, query, options)
    }

    override fun findAdSnippets(
        query: AdsCampaignQuery,
        options: CachingOptions?
    ): PageableRequest<OoiSnippet> {
        // query.count is the total to fetch; the pager requests id blocks through findAdIds with
        // newBlockQuery(count, start) and loads snippets for each block, so a configured data
        // source also drives paging.
        return RequestFactory.createChainedPagerRequest(
            query.count,
            { oa.contents().loadOoiSnippets(it, options) },
            { count, start -> findAdIds(query.newBlockQuery(count, start), options) })
    }

    override fun findAds(
        query: AdsCampaignQuery,
        options: CachingOptions?
    ): PageableRequest<OoiDetailed> {
        // Same paging as findAdSnippets, but each id block is loaded as detailed objects.
        return RequestFactory.createChainedPagerRequest(
            query.count,
            { oa.contents().loadOois(it, options) },
            { count, start -> findAdIds(query.newBlockQuery(count, start), options) })
    }

    private fun createAvalancheRegionsRequest(query: AdsCampaignQuery): Request {
        return query.appendAsParams(getBaseUriBuilder().appendPath("adscampaign").appendPath("placement"))
            .let { createHttpGet(it) }
    }
}
