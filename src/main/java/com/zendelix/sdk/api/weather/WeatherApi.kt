/*
 * Wraps the shared content request for the weather path and reduces its result list to the first
 * entry.
 */
package com.zendelix.sdk.api.weather

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.objects.weather.WeatherForecast

/**
 * The weather forecast at an object's point (GET weather/{id}).
 */
class WeatherApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    /**
     * Each read builds new options with maxStale set to 1800.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(1800).build()

    /**
     * JvmOverloads gives Java callers a one-argument form that passes null options.
     */
    @JvmOverloads
    fun loadForecast(id: String, options: CachingOptions? = null): BaseRequest<WeatherForecast> =
        getContents<WeatherForecast>(uri("weather", id), options).firstResult()
}
