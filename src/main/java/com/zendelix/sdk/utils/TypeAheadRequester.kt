package com.zendelix.sdk.utils

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.modules.SearchModule
import com.zendelix.sdk.objects.search.Suggestion

/**
 * Suggestions for the text typed so far; a blank text asks for nothing.
 */
class TypeAheadRequester(private val search: SearchModule) : ContinuousRequester<SuggestQuery, List<Suggestion>>() {

    override fun isRequestable(query: SuggestQuery): Boolean = !query.getStringValue("q").isNullOrBlank()

    override fun createRequest(query: SuggestQuery): BaseRequest<List<Suggestion>> = search.suggest(query)
}
