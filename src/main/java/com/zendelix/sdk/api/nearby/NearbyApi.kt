/*
 * Finds contents near an id or in a box: findIds returns one IdListAnswer from the nearby path,
 * while both find methods hand the query to idPagedRequest, whose loader lambda passes each block
 * on to the contents module for full objects or snippets.
 */
package com.zendelix.sdk.api.nearby

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.getIds
import com.zendelix.sdk.api.idPagedRequest
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The contents near an object or inside a box (GET nearby?id=&bbox=&type=&category=), paged by
 * ids and loaded through the contents module.
 */
class NearbyApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    /**
     * A getter, so each read builds a new CachingOptions with maxStale(600).
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(600).build()

    @JvmOverloads
    fun findIds(query: NearbyQuery, options: CachingOptions? = null): BaseRequest<IdListAnswer> = getIds(uri("nearby", query = query), options)

    /**
     * The same options go both to the id paging and to the contents load of each block.
     */
    @JvmOverloads
    fun findOois(query: NearbyQuery, options: CachingOptions? = null): PageableRequest<OoiDetailed> =
        idPagedRequest(query, options, arrayOf("nearby")) { oa.contents().loadOois(it, options) }

    @JvmOverloads
    fun findOoiSnippets(query: NearbyQuery, options: CachingOptions? = null): PageableRequest<OoiSnippet> =
        idPagedRequest(query, options, arrayOf("nearby")) { oa.contents().loadOoiSnippets(it, options) }
}
