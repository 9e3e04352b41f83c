package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.api.HeaderHelper
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds Accept-Language, User-Agent and the API key to requests that don't set them.
 */
internal class DefaultHeaderInterceptor(
    private val deviceLocales: List<Locale>,
    private val userAgent: String?,
    private val credentials: String?,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("Accept-Language") == null) {
            builder.header("Accept-Language", HeaderHelper.acceptedLanguageHeaderValue(deviceLocales))
        }
        if (userAgent != null && request.header("User-Agent") == null) builder.header("User-Agent", userAgent)
        // A bearer set by the API is joined with the key, e.g. "key,Bearer t".
        HeaderHelper.authorizationHeaderValue(credentials, request.header("Authorization"))
            ?.let { builder.header("Authorization", it) }
        return chain.proceed(builder.build())
    }
}
