/*
 * Rebuilds this module's configuration so that its request delegate wraps the previous one with a
 * modifyRequest that adds headers, sets query parameters and may swap the caching options. It can
 * also null out the data sources. The receiver's configuration is replaced in place and the same
 * instance is returned, so calls can be chained. Each call wraps the delegate left by the call
 * before it, so repeated calls stack their changes.
 */
@file:JvmName("BaseModuleKt")

package com.zendelix.sdk

import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.logging.Logger
import okhttp3.Request

/**
 * Mutates the configuration of this module and returns this module.
 *
 * @param headers Header entries that are added to the request
 * @param params  Query parameters that are added to the request
 * @param newCachingOptions Overrides the current caching options
 * @param clearDataSources Clear all data sources
 */
@JvmOverloads
public fun <T : BaseModule> T.mutate(
    headers: Map<String, String>? = null,
    params: Map<String, String>? = null,
    newCachingOptions: CachingOptions? = null,
    clearDataSources: Boolean = false,
): T {
    val newConfiguration = configuration.newBuilder()
        .requestDelegate(object : WrapRequestDelegate(
            wrappedDelegate = configuration.requestDelegate,
            logger = configuration.logger
        ) {
            override fun modifyRequest(request: Request, cachingOptions: CachingOptions): Pair<Request, CachingOptions> {
                val updatedRequest = request.newBuilder()
                    .apply {
                        headers?.forEach { entry ->
                            var headerValue = entry.value
                            val originalValue = request.header(entry.key)
                            if (!originalValue.isNullOrBlank()) {
                                // A non-blank existing value is kept and the new one appended,
                                // e.g. existing "a" plus new "b" becomes "a,b", which then
                                // replaces the header.
                                headerValue = listOf(originalValue, headerValue).joinToString(",")
                            }
                            header(entry.key, headerValue)
                        }
                    }
                    .url(request
                        .url
                        .newBuilder()
                        .apply {
                            // Unlike headers, setQueryParameter replaces any existing values for
                            // that name rather than merging with them.
                            params?.forEach { entry ->
                                setQueryParameter(entry.key, entry.value)
                            }
                        }
                        .build())
                    .build()

                // When newCachingOptions is null, the caching options handed to this delegate pass
                // through unchanged.
                return updatedRequest to (newCachingOptions ?: cachingOptions)
            }
        })
        .apply {
            // When false, the data sources copied by newBuilder() are left as they were.
            if (clearDataSources) {
                contentsDataSource(null)
                    .communityDataSource(null)
                    .contentReachDataSource(null)
                    .nearbyDataSource(null)
                    .weatherDataSource(null)
            }
        }
        .build()

    configuration = newConfiguration
    return this
}
