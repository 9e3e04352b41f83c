package com.zendelix.sdk.utils

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.search.UserSuggestQuery
import com.zendelix.sdk.modules.SearchModule
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The followed users whose names match the text typed so far; a blank text asks for nothing.
 */
class FollowingSuggestionTypeAheadRequester(private val search: SearchModule) : ContinuousRequester<UserSuggestQuery, List<OoiSnippet>>() {

    override fun isRequestable(query: UserSuggestQuery): Boolean = !query.getStringValue("q").isNullOrBlank()

    override fun createRequest(query: UserSuggestQuery): BaseRequest<List<OoiSnippet>> = search.followingSuggest(query)
}
