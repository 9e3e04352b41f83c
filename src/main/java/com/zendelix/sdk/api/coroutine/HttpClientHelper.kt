package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.Configuration
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * Keeps one OkHttpClient per distinct HttpClientConfig, so callers with equal settings share one
 * client and its disk cache.
 */
internal object HttpClientHelper {

    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes.
     */
    private const val DEFAULT_DISK_CACHE_SIZE_BYTES = 25L * 1024L * 1024L // 25 MB

    /**
     * The configuration data required to create an `OkHttpClient`.
     */
    data class HttpClientConfig(
        val writeTimeout: Long?,
        val readTimeout: Long?,
        val connectTimeout: Long?,
        val deviceLocales: List<Locale>,
        val userAgent: String?,
        val cacheDir: File?,
        val cacheSize: Long?,
        val credentials: String?,
    )

    private fun createHttpClient(config: HttpClientConfig): OkHttpClient {
        val builder = OkHttpClient.Builder()

        /**
         * Without a cacheDir no disk cache is installed, and cacheSize is ignored.
         */
        config.cacheDir?.let { cacheDir ->
            builder.cache(
                diskCaches.getOrPut(cacheDir) {
                    Cache(cacheDir, config.cacheSize ?: DEFAULT_DISK_CACHE_SIZE_BYTES)
                }
            )
        }

        /**
         * Values are milliseconds; a null timeout keeps OkHttp's default.
         */
        config.connectTimeout?.let { builder.connectTimeout(it, TimeUnit.MILLISECONDS) }
        config.readTimeout?.let { builder.readTimeout(it, TimeUnit.MILLISECONDS) }
        config.writeTimeout?.let { builder.writeTimeout(it, TimeUnit.MILLISECONDS) }

        // Add the default headers built from the locales, user agent and credentials
        builder.addInterceptor(
            DefaultHeaderInterceptor(
                deviceLocales = config.deviceLocales,
                userAgent = config.userAgent,
                credentials = config.credentials,
            )
        )

        // Add the caching interceptor
        builder.addInterceptor(CachingInterceptor())

        return builder.build()
    }

    /**
     * Keyed by data-class equality: any differing field, e.g. another cacheDir or locale list,
     * gets its own client. Entries are never removed.
     */
    private val httpClientCache = mutableMapOf<HttpClientConfig, OkHttpClient>()

    /**
     * One disk cache per directory, shared by every client that uses that directory. Only used
     * from [get], under its lock.
     */
    private val diskCaches = mutableMapOf<File, Cache>()

    /**
     * Creates new HTTP client or returns the existing one that was created for an equal
     * [httpClientConfig].
     */
    @Synchronized
    private fun get(httpClientConfig: HttpClientConfig): OkHttpClient {
        // Runs under @Synchronized, so equal configs racing here still end up with a single stored
        // client.
        return httpClientCache[httpClientConfig] ?: run {
            createHttpClient(httpClientConfig)
                .also { newClient ->
                    httpClientCache[httpClientConfig] = newClient
                }
        }
    }

    /**
     * Reads the HTTP connection settings from [Configuration].
     */
    private fun httpClientConfig(configuration: Configuration, cacheDir: File): HttpClientConfig {
        // cacheSize is always the default here, so from this path only the other fields
        // distinguish cached clients.
        return HttpClientConfig(
            connectTimeout = configuration.connectTimeout,
            readTimeout = configuration.readTimeout,
            writeTimeout = configuration.writeTimeout,
            deviceLocales = configuration.deviceLocales,
            userAgent = configuration.userAgent,
            cacheDir = cacheDir,
            cacheSize = DEFAULT_DISK_CACHE_SIZE_BYTES,
            credentials = configuration.credentials,
        )
    }

    /**
     * This will return an existing or new HTTP client with the latest connection settings.
     */
    @JvmStatic
    fun getHttpClient(configuration: Configuration, cacheDir: File): OkHttpClient {
        return get(httpClientConfig(configuration, cacheDir))
    }
}
