/*
 * Reads the CachingOptions tag of each request and rewrites its cache control before passing it
 * on. DONT_CACHE goes to the network without reading or storing the cache. UPDATE_BACKGROUND first
 * tries the cache alone and goes to the network on a miss. UPDATE goes straight to the network.
 */
package com.zendelix.sdk.api.coroutine

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Applies the request's [CachingOptions] tag to its cache control.
 */
internal class CachingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val options = request.tag(CachingOptions::class.java) ?: return chain.proceed(request)
        // A negative maxStale becomes Int.MAX_VALUE, so -1 accepts a stored answer of any age.
        val stale = CacheControl.Builder().onlyIfCached()
            .maxStale(if (options.maxStale < 0) Int.MAX_VALUE else options.maxStale, TimeUnit.SECONDS).build()
        when (options.policy) {
            CachingOptions.Policy.DONT_CACHE -> return chain.proceed(request.withCache(CacheControl.Builder().noCache().noStore().build()))
            CachingOptions.Policy.UPDATE_BACKGROUND -> {
                val cached = chain.proceed(request.withCache(stale))
                // OkHttp answers an only-if-cached request with 504 when no stored answer fits.
                // That response is closed before the network is tried.
                if (cached.code != 504) return cached
                cached.close()
            }
            CachingOptions.Policy.UPDATE -> Unit
        }
        return try {
            chain.proceed(request.withCache(CacheControl.FORCE_NETWORK))
        } catch (e: IOException) {
            if (!options.allowStaleDataBeforeFailing) throw e
            val cached = chain.proceed(request.withCache(stale))
            // If the stale fallback also misses, the original IOException is rethrown.
            if (cached.code != 504) cached else { cached.close(); throw e }
        }
    }

    private fun Request.withCache(cacheControl: CacheControl) = newBuilder().cacheControl(cacheControl).build()

    companion object {
        /** Drops the stored answer to [request], so the next one is fetched anew. */
        @JvmStatic
        fun removeCachedResponse(client: OkHttpClient, request: Request) {
            val urls = client.cache?.urls() ?: return
            while (urls.hasNext()) {
                if (urls.next() == request.url.toString()) urls.remove()
            }
        }
    }
}
