/*
 * Lets a subclass rewrite GET requests and their caching options before they are sent. Other
 * methods pass through unchanged. The result then goes to the wrapped delegate, or straight to the
 * handler when there is none, so wrappers can be chained.
 */
package com.zendelix.sdk

import com.zendelix.sdk.api.CanceledException
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.coroutine.RequestHandler
import com.zendelix.sdk.logging.Logger
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * wrappedDelegate may be null, which makes this the last wrapper in the chain.
 */
internal abstract class WrapRequestDelegate(val wrappedDelegate: RequestDelegate?, private val logger: Logger) :
    RequestDelegate {

    /**
     * Returns the request and caching options to use in place of the given GET request.
     */
    abstract fun modifyRequest(request: Request, cachingOptions: CachingOptions): Pair<Request, CachingOptions>

    @Throws(CanceledException::class, IOException::class)
    override fun request(
        requestHandler: RequestHandler,
        request: Request,
        cachingOptions: CachingOptions
    ): Response {
        var req = request
        var opts = cachingOptions
        // Only GET is rewritten. A POST, for example, keeps its original request and options.
        if (request.method == "GET") {
            val (r, c) = modifyRequest(request, opts)
            req = r
            opts = c
            logger.d("WrapRequestDelegate", "intercepted request: " + request.url + ", modified to " + req.url)
        }
        // Falls back to requestHandler when there is no wrapped delegate to forward to.
        return wrappedDelegate?.request(requestHandler, req, opts)
            ?: requestHandler.request(req, opts)
    }
}
