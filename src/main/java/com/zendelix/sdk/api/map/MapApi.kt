/*
 * Fetches map layers for a MapQuery: each method builds a map/... path with uri(), attaching the
 * query, and hands it with the caller's CachingOptions to getContents for object lists or to
 * getIds for id answers. The audio guide layer is offered both ways, the interactive layer only as
 * ids.
 */
package com.zendelix.sdk.api.map

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.getIds
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.WebcamSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The map layers inside a box (GET map/{layer}?bbox=): alerts, audio guides, images, webcams and
 * the interactive elements of an overlay.
 */
class MapApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    /**
     * A getter, so a new CachingOptions with maxStale(900) is built on every read.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(900).build()

    @JvmOverloads
    fun loadAlerts(query: MapQuery, options: CachingOptions? = null): BaseRequest<List<OoiSnippet>> =
        getContents(uri("map", "alerts", query = query), options)

    @JvmOverloads
    fun loadAudioGuides(query: MapQuery, options: CachingOptions? = null): BaseRequest<List<OoiDetailed>> =
        getContents(uri("map", "audioguides", query = query), options)

    /**
     * Same layer as loadAudioGuides with an extra "ids" path segment, parsed by getIds as an
     * IdListAnswer.
     */
    @JvmOverloads
    fun loadAudioGuideIds(query: MapQuery, options: CachingOptions? = null): BaseRequest<IdListAnswer> =
        getIds(uri("map", "audioguides", "ids", query = query), options)

    @JvmOverloads
    fun loadImageSnippets(query: MapQuery, options: CachingOptions? = null): BaseRequest<List<ImageSnippet>> =
        getContents(uri("map", "images", query = query), options)

    @JvmOverloads
    fun loadWebcamSnippets(query: MapQuery, options: CachingOptions? = null): BaseRequest<List<WebcamSnippet>> =
        getContents(uri("map", "webcams", query = query), options)

    /**
     * Which overlay is asked for comes from the query's "layer" parameter, set through
     * MapQuery.Builder.layer.
     */
    @JvmOverloads
    fun loadInteractiveElementIds(query: MapQuery, options: CachingOptions? = null): BaseRequest<IdListAnswer> =
        getIds(uri("map", "interactive", "ids", query = query), options)
}
