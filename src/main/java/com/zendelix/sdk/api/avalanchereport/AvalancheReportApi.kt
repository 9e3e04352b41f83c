package com.zendelix.sdk.api.avalanchereport

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet

/**
 * The avalanche reports of the project's regions (GET avalanchereports); the full reports load
 * by id through the contents module.
 */
class AvalancheReportApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(1800).build()

    @JvmOverloads
    fun loadAvalancheReportSnippets(query: AvalancheReportQuery, options: CachingOptions? = null): BaseRequest<List<AvalancheReportSnippet>> =
        getContents(uri("avalanchereports", query = query), options)
}
