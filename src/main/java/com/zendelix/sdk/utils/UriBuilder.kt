/*
 * Wraps an OkHttp HttpUrl.Builder. A base URL, or a separate scheme and authority, sets the
 * origin. Path segments and query parameters are then added in call order, and build returns the
 * HttpUrl.
 */
package com.zendelix.sdk.utils

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Builds request and portal URLs segment by segment; each segment and parameter is encoded.
 */
public class UriBuilder() {
    private val builder = HttpUrl.Builder()

    public constructor(baseUrl: String) : this() {
        val url = baseUrl.toHttpUrl()
        builder.scheme(url.scheme).host(url.host).port(url.port)
        url.pathSegments.filter { it.isNotEmpty() }.forEach { builder.addPathSegment(it) }
    }

    public fun scheme(scheme: String): UriBuilder = apply { builder.scheme(scheme) }

    /** Host, optionally with ":port". */
    public fun authority(authority: String): UriBuilder = apply {
        builder.host(authority.substringBefore(':'))
        // With no colon, the empty default gives null here, so the port stays unset. "host:8080"
        // sets port 8080.
        authority.substringAfter(':', "").toIntOrNull()?.let { builder.port(it) }
    }

    /**
     * A null segment is added as an empty one.
     */
    public fun appendPath(segment: String?): UriBuilder = apply { builder.addPathSegment(segment.orEmpty()) }

    public fun appendQueryParameter(name: String, value: String?): UriBuilder =
        apply { builder.addQueryParameter(name, value) }

    public fun build(): HttpUrl = builder.build()

    public companion object {
        /** Joins the tokens that are not null with [separator]. */
        @JvmStatic
        public fun joinTokens(separator: String, tokens: Iterable<Any?>): String =
            tokens.filterNotNull().joinToString(separator)

        // Each item is mapped to its token first, so items whose token is null are left out.
        @JvmStatic
        public fun <T> joinTokens(separator: String, items: Iterable<T>, token: java.util.function.Function<T, String?>): String =
            joinTokens(separator, items.map { token.apply(it) })
    }
}
