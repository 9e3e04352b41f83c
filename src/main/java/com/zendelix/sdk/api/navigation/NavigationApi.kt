/*
 * Computes routes for NavigationModule: a GeoJson is posted as a JSON tree or an object id goes
 * into the path, the NavigationQuery adds its parameters, and the ContentsAnswer is reduced to its
 * first GeoJsonFeatureCollection by firstResult(). Overloads without CachingOptions pass
 * defaultCachingOptions. Offline availability is read from a loose map and turned into a typed
 * answer.
 */
package com.zendelix.sdk.api.navigation

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.modules.NavigationModule
import com.zendelix.sdk.modules.RoutingModule
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.transform

/**
 * Routes: through the points of a GeoJson (POST navigation) or along an object (GET
 * navigation/{id}), as GeoJSON features; and whether an object can be routed offline.
 */
class NavigationApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), NavigationModule {

    /**
     * A getter, so each read builds a new CachingOptions with maxStale(3600).
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(3600).build()

    override fun loadNavigationGeoJson(geoJson: GeoJson, query: NavigationQuery): BaseRequest<GeoJsonFeatureCollection> =
        loadNavigationGeoJson(geoJson, query, defaultCachingOptions)

    /**
     * The GeoJson is turned into a Jackson tree by the shared mapper to form the POST body; the
     * anonymous TypeReference keeps the generic answer type available to Jackson at runtime.
     */
    override fun loadNavigationGeoJson(geoJson: GeoJson, query: NavigationQuery, cachingOptions: CachingOptions): BaseRequest<GeoJsonFeatureCollection> =
        createBaseRequest(createHttpPost(uri("navigation", query = query), ObjectMappers.getSharedMapper().valueToTree<JsonNode>(geoJson)),
            object : TypeReference<ContentsAnswer<GeoJsonFeatureCollection>>() {}, cachingOptions).firstResult()

    override fun loadNavigationGeoJson(id: String, query: NavigationQuery): BaseRequest<GeoJsonFeatureCollection> =
        loadNavigationGeoJson(id, query, defaultCachingOptions)

    override fun loadNavigationGeoJson(id: String, query: NavigationQuery, cachingOptions: CachingOptions): BaseRequest<GeoJsonFeatureCollection> =
        getContents<GeoJsonFeatureCollection>(uri("navigation", id, query = query), cachingOptions).firstResult()

    /**
     * Reads "profile", "speed" and "sources" by key; speed accepts any Number, and each source is
     * uppercased and matched by enum name, the reverse of NavigationQuery's lowercase form, so an
     * unknown name makes valueOf throw. Passes null caching options.
     */
    override fun availableOfflineNavigation(id: String): BaseRequest<NavigationModule.AvailableOfflineNavigation> =
        getContents<Map<String, Any?>>(uri("navigation", id, "offline"), null).firstResult().transform { info ->
            NavigationModule.AvailableOfflineNavigation(
                id, info["profile"] as String?, (info["speed"] as Number?)?.toDouble(),
                (info["sources"] as List<*>?)?.map { RoutingModule.RoutingSource.valueOf(it.toString().uppercase()) }?.toSet(),
            )
        }
}
