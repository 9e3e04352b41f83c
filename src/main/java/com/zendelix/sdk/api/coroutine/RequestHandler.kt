package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.api.CanceledException
import java.io.IOException
import okhttp3.Request
import okhttp3.Response

/**
 * This is the part that makes the actual API requests.
 * It is handed to the [RequestOperation.requestDelegate], which may use it to make the request.
 */
interface RequestHandler {
    /**
     * Throws CanceledException if cancelled while the call ran, and IOException for a
     * non-successful response.
     */
    @Throws(CanceledException::class, IOException::class)
    fun request(request: Request, cachingOptions: CachingOptions): Response
}
