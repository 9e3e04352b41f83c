/*
 * A single-method hook that gets the request, its caching options and a handler it may call to run
 * the request.
 */
package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.api.CanceledException
import java.io.IOException
import okhttp3.Request
import okhttp3.Response

fun interface RequestDelegate {
    @Throws(CanceledException::class, IOException::class)
    fun request(requestHandler: RequestHandler, request: Request, cachingOptions: CachingOptions): Response
}
