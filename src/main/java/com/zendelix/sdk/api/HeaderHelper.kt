/*
 * Builds Accept-Language and Authorization header values.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.utils.UriBuilder
import java.util.Locale

public object HeaderHelper {

    @JvmStatic
    public fun acceptedLanguageHeaderValue(locales: List<Locale>): String {
        // For [en-US, de, fr] this yields "en-US, de;q=0.9, fr;q=0.8", and the first tag carries
        // no weight. An empty list falls back to the default locale alone.
        var priority = 1.0

        // each following language gets a weight lowered by 0.1
        return locales.ifEmpty { listOf(Locale.getDefault()) }
            .map { it.toLanguageTag() }
            .reduce { acc, s ->
                priority -= 0.1
                "$acc, $s;q=" + String.format(Locale.ENGLISH, "%.1f", priority)
            }
    }

    @JvmStatic
    public fun authorizationHeaderValue(configuration: Configuration, bearer: String?): String? =
        authorizationHeaderValue(
            configuration.credentials, bearer
        )

    @JvmStatic
    public fun authorizationHeaderValue(apiKey: String?, bearer: String?): String? {
        // Without an API key the bearer is returned as is, which may be null.
        return apiKey?.let { key ->
            UriBuilder.joinTokens(",", listOf(key, bearer))
        } ?: bearer
    }
}
