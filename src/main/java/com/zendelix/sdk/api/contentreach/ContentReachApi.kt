package com.zendelix.sdk.api.contentreach

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.ApiException
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.EmptyAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.objects.contentreach.ContentReachAspect
import com.zendelix.sdk.objects.contentreach.ContentReachReport
import com.zendelix.sdk.transformResult

/**
 * Content reach: how often an object was shown (GET contentreach/{id}), and the reporting of
 * shown aspects (POST contentreach).
 */
class ContentReachApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(3600).build()

    @JvmOverloads
    fun loadReport(id: String, options: CachingOptions? = null): BaseRequest<ContentReachReport> =
        getContents<ContentReachReport>(uri("contentreach", id), options).firstResult()

    /**
     * True when the server took the aspects, false when it refused them, null when it could not
     * be reached.
     */
    fun track(aspects: List<ContentReachAspect>): BaseRequest<Boolean> {
        val body = ObjectMappers.getSharedMapper().valueToTree<JsonNode>(aspects)
        val noCache = CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
        return createBaseRequest(createHttpPost(uri("contentreach"), body), object : TypeReference<EmptyAnswer>() {}, noCache)
            .transformResult { result ->
                val error = result.exceptionOrNull()
                if (error == null || error is ApiException) Result.success(error == null) else Result.failure(error)
            }
    }
}
