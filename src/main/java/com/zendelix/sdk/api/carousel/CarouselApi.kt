/*
 * Builds one request for a carousel. The query string comes from the type, the filter flag and an
 * optional id list. The parsed Carousel answer is narrowed to a single result, and the default
 * caching allows a maxStale of 3600.
 */
package com.zendelix.sdk.api.carousel

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.objects.Carousel

/**
 * The carousel of offer panels (GET carousel?type=&filter=&ids=); with the filter on, only the
 * panels of the given ids.
 */
class CarouselApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    /**
     * This is used when a caller passes no options of its own. Each read of the getter builds a
     * new CachingOptions.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(3600).build()

    fun loadCarousel(type: Carousel.CarouselType?, filterEnabled: Boolean, filterIds: List<String>?, options: CachingOptions?): BaseRequest<Carousel> {
        // A null type falls back to PAYWALL. For example, type null, filter true and ids ["a","b"]
        // give type=<PAYWALL raw value>&filter=true&ids=a,b. A null id list leaves the ids
        // parameter out entirely.
        val uri = uri("carousel").appendQueryParameter("type", (type ?: Carousel.CarouselType.PAYWALL).mRawValue)
            .appendQueryParameter("filter", filterEnabled.toString())
            .apply { filterIds?.let { appendQueryParameter("ids", it.joinToString(",")) } }
        // The TypeReference subclass keeps the generic type at run time for Jackson. firstResult
        // then reduces the answer to the one carousel.
        return createBaseRequest(createHttpGet(uri), object : TypeReference<Carousel>() {}, options).firstResult()
    }
}
