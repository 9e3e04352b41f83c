package com.zendelix.sdk.utils

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.search.RegionsQuery
import com.zendelix.sdk.modules.SearchModule
import com.zendelix.sdk.objects.search.GeoRegion

/**
 * The regions of the map's box, asked again only when the caller finds the last box obsolete.
 */
class RegionsRequester(private val search: SearchModule) : ContinuousRequester<RegionsQuery, List<GeoRegion>>() {

    override fun createRequest(query: RegionsQuery): BaseRequest<List<GeoRegion>> = search.regions(query)
}
