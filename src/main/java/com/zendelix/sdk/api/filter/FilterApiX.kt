package com.zendelix.sdk.api.filter

import com.zendelix.sdk.OAX
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.search.SearchQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * Filtered content lists, answered by the API server's search: the social groups matching a
 * filter's text.
 */
public class FilterApiX(private val oa: OAX) {

    /** The social groups whose text matches the query; null options take the search's defaults. */
    public fun findSocialGroupSnippets(query: SocialGroupFilterQuery, options: CachingOptions?): PageableRequest<OoiSnippet> {
        val search = SearchQuery.builder().query(query.query).type(SOCIAL_GROUP_TYPE).build()
        return if (options == null) oa.search().findOoiSnippets(search) else oa.search().findOoiSnippets(search, options)
    }

    private companion object {
        const val SOCIAL_GROUP_TYPE = "socialGroup"
    }
}
