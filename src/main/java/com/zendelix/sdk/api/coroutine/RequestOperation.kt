package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.api.ApiException
import com.zendelix.sdk.api.CanceledException
import com.zendelix.sdk.api.ParseResultException
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Runs a single API request and parses its response with the given [ObjectParser].
 */
public class RequestOperation<T> internal constructor(
    internal val httpClient: OkHttpClient,
    internal val requestDelegate: RequestDelegate?,
    internal val request: Request,
    internal val cachingOptions: CachingOptions,
    internal val objectParser: ObjectParser<T>,
) {
    @Volatile
    private var call: Call? = null
    @Volatile
    private var canceled: Boolean = false

    /**
     * Cancels the request.
     */
    fun cancel() {
        canceled = true
        // Aborts a call already in flight; before any call starts, only the flag stops it.
        call?.cancel()
    }

    /**
     * Runs the request and returns the parsed result.
     */
    public fun execute(): T {

        // The request may have been cancelled before it started
        if (canceled) {
            throw CanceledException()
        }

        var responseStream: InputStream? = null
        try {
            // With no delegate, or a delegate response without a body, the request is run directly
            // instead.
            responseStream = requestDelegate?.request(
                requestHandler = createRequestHandler(),
                request = request,
                cachingOptions = cachingOptions,
            )?.body?.byteStream() ?: run {
                request(request, cachingOptions).body?.byteStream()
            }

            val result = objectParser.parse(responseStream)

            // Just in case the parser couldn't parse this, try deleting the cache item so that we
            // get a fresh copy next time.
            if (result == null && responseStream != null) {
                println("RequestOperation: failed to parse response of $request")
                val httpClientCallFactory = httpClient
                // Drops this request's cached response from the client's cache so the next attempt
                // fetches it anew.
                CachingInterceptor.removeCachedResponse(httpClientCallFactory, request)
            }

            // A missing body also ends here as ParseResultException.
            return result ?: throw ParseResultException()
        } catch (e: IOException) {
            e.printStackTrace()
            closeStream(responseStream)
            throw e
        } catch (e: ApiException) {
            e.printStackTrace()
            closeStream(responseStream)
            throw e
        }
    }

    @Throws(CanceledException::class, IOException::class)
    private fun request(request: Request, cachingOptions: CachingOptions): Response {
        // Tags the request with this operation and its CachingOptions so both travel with it
        // through the interceptors.
        val modifiedRequest = request.newBuilder()
            .tag(this)
            .tag(CachingOptions::class.java, cachingOptions)
            .build()
        call = httpClient.newCall(modifiedRequest)
        val response = call!!.execute()

        // The request may have been cancelled while it was running
        if (canceled) {
            // Covers a cancel that came too late to abort the call itself.
            response.close()
            throw CanceledException("Request was cancelled")
        }

        if (!response.isSuccessful) {
            // Non-successful responses never reach the parser.
            response.close()
            throw IOException(response.toString())
        }

        return response
    }

    private fun createRequestHandler(): RequestHandler {
        // Routes delegate requests back through this operation, so they are tagged, cancellable
        // and checked like direct ones.
        return object : RequestHandler {
            @Throws(CanceledException::class, IOException::class)
            override fun request(request: Request, cachingOptions: CachingOptions): Response {
                return this@RequestOperation.request(request, cachingOptions)
            }
        }
    }

    /**
     * Closes a stream but prints the [IOException] stack trace instead of throwing it up the chain.
     */
    private fun closeStream(stream: InputStream?) {
        if (stream != null) {
            try {
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
