package com.zendelix.sdk.utils

/**
 * URL helpers.
 */
public object UrlUtils {

    /**
     * The URL with a scheme: "//host/a" gives "https://host/a", "host/a" gives "http://host/a", and
     * a URL with a scheme stays as it is.
     */
    @JvmStatic
    public fun ensureHttpUrl(url: String): String = when {
        url.startsWith("//") -> "https:$url"
        "://" !in url -> "http://$url"
        else -> url
    }
}
