/*
 * Runs the SearchModule calls: each one-argument method forwards to its two-argument form with
 * defaultCachingOptions, which then builds a search/... path with the query's parameters. findIds,
 * regions, settings and suggestions are single requests; findOois and findOoiSnippets page by ids
 * through idPagedRequest and load each block from the contents module; followingSuggest alone runs
 * inside a session and sends its token in the headers.
 */
package com.zendelix.sdk.api.search

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.getIds
import com.zendelix.sdk.api.idPagedRequest
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.modules.SearchModule
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.search.GeoRegion
import com.zendelix.sdk.objects.search.SearchIdListAnswer
import com.zendelix.sdk.objects.search.SearchSetting
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.sdk.objects.search.UserSuggestion
import com.zendelix.sdk.transform

/**
 * Text search (GET search?q=&type=&bbox=), type-ahead suggestions (search/suggest), users
 * (search/users), the regions of a box (search/regions) and the search settings.
 */
class SearchApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), SearchModule {

    /**
     * A getter, so a fresh CachingOptions with maxStale(600) is built on each read.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(600).build()

    /**
     * Forwards with defaultCachingOptions to the session-based overload below.
     */
    override fun followingSuggest(query: UserSuggestQuery): BaseRequest<List<OoiSnippet>> = followingSuggest(query, defaultCachingOptions)

    /** The signed-in user's followed users (GET search/users/following with the session's token). */
    override fun followingSuggest(query: UserSuggestQuery, cachingOptions: CachingOptions): BaseRequest<List<OoiSnippet>> =
        RequestFactory.createSessionBasedRequest(oa) { session ->
            createBaseRequest(createHttpGet(uri("search", "users", "following", query = query), RequestFactory.createHeaders(session.token)),
                object : TypeReference<ContentsAnswer<OoiSnippet>>() {}, cachingOptions)
        }

    override fun findOois(query: SearchQuery): PageableRequest<OoiDetailed> = findOois(query, defaultCachingOptions)

    /**
     * The same cachingOptions reach both the id request and the contents load of each block.
     */
    override fun findOois(query: SearchQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed> =
        idPagedRequest(query, cachingOptions, arrayOf("search")) { oa.contents().loadOois(it, cachingOptions) }

    override fun findOoiSnippets(query: SearchQuery): PageableRequest<OoiSnippet> = findOoiSnippets(query, defaultCachingOptions)

    override fun findOoiSnippets(query: SearchQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet> =
        idPagedRequest(query, cachingOptions, arrayOf("search")) { oa.contents().loadOoiSnippets(it, cachingOptions) }

    override fun findIds(query: SearchQuery): BaseRequest<SearchIdListAnswer> = findIds(query, defaultCachingOptions)

    /**
     * Rebuilds the IdListAnswer as a SearchIdListAnswer, renaming totalCount to numFound and
     * keeping contents and startIndex.
     */
    override fun findIds(query: SearchQuery, cachingOptions: CachingOptions): BaseRequest<SearchIdListAnswer> =
        getIds(uri("search", query = query), cachingOptions).transform {
            SearchIdListAnswer.builder().contents(it.contents).numFound(it.totalCount).startIndex(it.startIndex).build()
        }

    override fun regions(query: RegionsQuery): BaseRequest<List<GeoRegion>> = regions(query, defaultCachingOptions)

    /**
     * The box and any other parameters come from RegionsQuery, e.g. bbox=1.0,2.0,3.0,4.0.
     */
    override fun regions(query: RegionsQuery, cachingOptions: CachingOptions): BaseRequest<List<GeoRegion>> =
        getContents(uri("search", "regions", query = query), cachingOptions)

    override fun loadSearchSettings(): BaseRequest<List<SearchSetting>> = loadSearchSettings(defaultCachingOptions)

    /**
     * Settings take no query; only the caching options vary.
     */
    override fun loadSearchSettings(cachingOptions: CachingOptions): BaseRequest<List<SearchSetting>> =
        getContents(uri("search", "settings"), cachingOptions)

    override fun suggest(query: SuggestQuery): BaseRequest<List<Suggestion>> = suggest(query, defaultCachingOptions)

    /**
     * Type-ahead suggestions for the query, one list per request without paging.
     */
    override fun suggest(query: SuggestQuery, cachingOptions: CachingOptions): BaseRequest<List<Suggestion>> =
        getContents(uri("search", "suggest", query = query), cachingOptions)

    override fun userSuggest(query: UserSuggestQuery): BaseRequest<List<UserSuggestion>> = userSuggest(query, defaultCachingOptions)

    /**
     * Same search/users path as followingSuggest minus the "following" segment, and not wrapped in
     * a session.
     */
    override fun userSuggest(query: UserSuggestQuery, cachingOptions: CachingOptions): BaseRequest<List<UserSuggestion>> =
        getContents(uri("search", "users", query = query), cachingOptions)
}
