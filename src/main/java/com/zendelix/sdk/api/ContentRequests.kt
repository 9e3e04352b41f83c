@file:JvmName("ContentRequests")

package com.zendelix.sdk.api

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.paging.IdBlockQuery
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform
import com.zendelix.sdk.utils.UriBuilder

/*
 * Requests of the content modules: GET a path of the API server and parse its "contents" answer.
 */

/** The API server's URL for the path segments, with the language and [query]'s parameters. */
internal fun BaseApi.uri(vararg segments: String, query: GetQuery? = null): UriBuilder =
    getBaseUriBuilder().apply { segments.forEach { appendPath(it) } }.let { query?.appendAsParams(it) ?: it }

/**
 * The items of the "contents" answer at [uri]; the options' object cache also keeps the contents
 * among them (details as verbose, others as snippets).
 */
internal inline fun <reified T : Any> BaseApi.getContents(uri: UriBuilder, options: CachingOptions?): BaseRequest<List<T>> =
    createBaseRequest(createHttpGet(uri), object : TypeReference<ContentsAnswer<T>>() {}, options).let { request ->
        val cache = options?.objectCache ?: return@let request
        request.transform { items ->
            val contents = items.filterIsInstance<OoiSnippet>()
            val verbose = contents.filterIsInstance<OoiDetailed>()
            cache.cache(verbose, DisplayOption.VERBOSE, options)
            cache.cache(contents - verbose.toSet(), DisplayOption.SNIPPET, options)
            items
        }
    }

/** The first item of the list; an empty list (e.g. for an unknown id) fails with [NoResultException]. */
internal fun <T : Any> BaseRequest<List<T>>.firstResult(): BaseRequest<T> = RequestFactory.createSingleResultRequest(this)

/** The id list answer at [uri]. */
internal fun BaseApi.getIds(uri: UriBuilder, options: CachingOptions?): BaseRequest<IdListAnswer> =
    createBaseRequest(createHttpGet(uri), object : TypeReference<IdListAnswer>() {}, options).transform { it.first() }

/**
 * Pages through the ids that [query]'s blocks give (GET [path] with the block's parameters) and
 * loads the objects of each block with [data].
 */
internal fun <T : Identifiable, Q : GetQuery> BaseApi.idPagedRequest(
    query: IdBlockQuery<Q>,
    options: CachingOptions?,
    path: Array<String>,
    data: Pager.DataProvider<T>,
): PageableRequest<T> =
    RequestFactory.createChainedPagerRequest(query.count, data, Pager.IdProvider { count, start -> getIds(uri(*path, query = query.newBlockQuery(count, start)), options) })

