/*
 * Declares search requests that each take a query object. Id lists, regions, settings and
 * suggestions come back in a BaseRequest, while detailed objects and snippets come back as a
 * PageableRequest. Every operation has two overloads, the second adding a CachingOptions argument.
 * SearchQuery is shared by findOois, findOoiSnippets and findIds, so one query can fetch detailed
 * objects, snippets or only ids. UserSuggestQuery likewise feeds both followingSuggest and
 * userSuggest.
 */
package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.search.RegionsQuery
import com.zendelix.sdk.api.search.SearchQuery
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.api.search.UserSuggestQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.search.GeoRegion
import com.zendelix.sdk.objects.search.SearchIdListAnswer
import com.zendelix.sdk.objects.search.SearchSetting
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.sdk.objects.search.UserSuggestion

public interface SearchModule : BaseModule {

    /**
     * Takes the same UserSuggestQuery as userSuggest but returns OoiSnippet values instead of
     * UserSuggestion values.
     */
    public fun followingSuggest(query: UserSuggestQuery): BaseRequest<List<OoiSnippet>>

    public fun followingSuggest(query: UserSuggestQuery, cachingOptions: CachingOptions): BaseRequest<List<OoiSnippet>>

    public fun findOois(query: SearchQuery): PageableRequest<OoiDetailed>

    public fun findOois(query: SearchQuery, cachingOptions: CachingOptions): PageableRequest<OoiDetailed>

    public fun findOoiSnippets(query: SearchQuery): PageableRequest<OoiSnippet>

    public fun findOoiSnippets(query: SearchQuery, cachingOptions: CachingOptions): PageableRequest<OoiSnippet>

    /**
     * Unlike the two find methods above, this is not pageable: it returns a single BaseRequest
     * holding a SearchIdListAnswer.
     */
    public fun findIds(query: SearchQuery): BaseRequest<SearchIdListAnswer>

    public fun findIds(query: SearchQuery, cachingOptions: CachingOptions): BaseRequest<SearchIdListAnswer>

    public fun regions(query: RegionsQuery): BaseRequest<List<GeoRegion>>

    public fun regions(query: RegionsQuery, cachingOptions: CachingOptions): BaseRequest<List<GeoRegion>>

    /**
     * This is the only search call with no query argument.
     */
    public fun loadSearchSettings(): BaseRequest<List<SearchSetting>>

    public fun loadSearchSettings(cachingOptions: CachingOptions): BaseRequest<List<SearchSetting>>

    public fun suggest(
        query: SuggestQuery,
    ): BaseRequest<List<Suggestion>>

    public fun suggest(
        query: SuggestQuery,
        cachingOptions: CachingOptions,
    ): BaseRequest<List<Suggestion>>

    public fun userSuggest(
        query: UserSuggestQuery,
    ): BaseRequest<List<UserSuggestion>>

    public fun userSuggest(
        query: UserSuggestQuery,
        cachingOptions: CachingOptions,
    ): BaseRequest<List<UserSuggestion>>
}
