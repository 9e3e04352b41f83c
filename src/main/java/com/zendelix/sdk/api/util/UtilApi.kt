/*
 * Implements the utility module on top of BaseApi: posting a message, fetching JSON or raw
 * streams, and composing other requests into sequences or transformations. Every network call goes
 * through operation, which wraps a RequestOperation on the shared HTTP client inside a block
 * request, so nothing is sent until the returned request runs. Device ids are UUIDs created on
 * first use and kept through getValue and setValue, with a separate key for each app version in
 * the versioned variant.
 */
package com.zendelix.sdk.api.util

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.JacksonObjectParser
import com.zendelix.sdk.api.coroutine.ObjectParser
import com.zendelix.sdk.api.coroutine.RequestOperation
import com.zendelix.sdk.chain
import com.zendelix.sdk.modules.UtilModule
import com.zendelix.sdk.transform
import com.zendelix.sdk.transformOptional
import java.io.InputStream
import java.util.UUID
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Device ids, request composition and plain HTTP requests.
 */
public class UtilApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), UtilModule {

    /**
     * Each read builds new options with the UPDATE policy; the overloads without caching options
     * pass these.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    override fun sendDevMail(du: String, dn: String, email: String, body: String?): BaseRequest<ObjectNode> {
        val data = ObjectMappers.getSharedMapper().createObjectNode().put("du", du).put("dn", dn).put("email", email).put("body", body)
        // This POST uses a DONT_CACHE policy instead of the default UPDATE one.
        return validatedJson(createHttpPost(baseUriBuilder.appendPath("devmail"), data), CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build())
    }

    override fun uniqueDeviceId(): String = storedId(KEY_DEVICE_ID)

    override fun uniqueDeviceIdForAppVersion(): String {
        val context = oa.context
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // The key gets the version name as a suffix, e.g. unique_device_id-2.1, so each app
        // version gets its own id while the unversioned one stays as it is.
        return storedId("$KEY_DEVICE_ID-$version")
    }

    /**
     * Synchronized so that first calls racing on this instance cannot each generate and store a
     * different UUID for the same key.
     */
    @Synchronized
    private fun storedId(key: String): String =
        getValue(key) ?: UUID.randomUUID().toString().also { setValue(key, it) }

    override fun tileList(httpUrl: HttpUrl, cachingOptions: CachingOptions): BaseRequest<ObjectNode> =
        validatedJson(Request.Builder().url(httpUrl).build(), cachingOptions)

    override fun tileList(httpUrl: HttpUrl): BaseRequest<ObjectNode> = tileList(httpUrl, defaultCachingOptions)

    override fun block(f: Runnable): BaseRequest<Unit> = createBlockRequest { f.run() }

    override fun <T, V> after(request: BaseRequest<T>, block: UtilModule.Block<T, V>): BaseRequest<V> =
        request.transform { block.process(it!!) }

    override fun <T, V> afterOptional(request: BaseRequest<T>, block: UtilModule.Block<T, V>): BaseRequest<V> =
        request.transformOptional {
            // The block takes no null, so a failed or empty request stays without a result.
            @Suppress("UNCHECKED_CAST")
            (it?.let { input -> block.process(input) }) as V
        }

    /**
     * The runnable runs as its own block request first, and the given request is chained after it.
     */
    override fun <T> before(request: BaseRequest<T>, f: Runnable): BaseRequest<T> = block(f).chain { request }

    override fun <T> block(block: Block<T>): BaseRequest<T> = createBlockRequest(block)

    override fun <T> iterative(requests: List<BaseRequest<T>>): BaseRequest<Unit> =
        iterativeResults(requests).transform { }

    /** Runs the requests one after another; the first failure ends the run. */
    override fun <T> iterativeResults(requests: List<BaseRequest<T>>): BaseRequest<List<T>> =
        createBlockRequest { requests.map { it.syncResult().getOrThrow() } }

    override fun validatedJson(request: Request): BaseRequest<ObjectNode> = validatedJson(request, defaultCachingOptions)

    override fun validatedJson(request: Request, cachingOptions: CachingOptions): BaseRequest<ObjectNode> =
        operation(request, cachingOptions, JacksonObjectParser(object : TypeReference<ObjectNode>() {}))

    override fun inputStream(request: Request, cachingOptions: CachingOptions): BaseRequest<InputStream> =
        operation(request, cachingOptions) { it }

    override fun inputStream(request: Request): BaseRequest<InputStream> = inputStream(request, defaultCachingOptions)

    private fun <T> operation(request: Request, cachingOptions: CachingOptions, parser: ObjectParser<T>): BaseRequest<T> =
        createBlockRequest { RequestOperation(httpClient, configuration.requestDelegate, request, cachingOptions, parser).execute() }

    private companion object {
        const val KEY_DEVICE_ID = "unique_device_id"
    }
}
