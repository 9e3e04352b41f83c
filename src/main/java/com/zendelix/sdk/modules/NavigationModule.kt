/*
 * Declares requests that take either a GeoJson value or a string id, together with a
 * NavigationQuery, and yield a GeoJsonFeatureCollection; each form also has an overload that adds
 * CachingOptions. A separate call reports offline navigation availability for an id as an
 * AvailableOfflineNavigation record. The nested DataSource interface offers the id-based load with
 * all four arguments.
 */
package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.navigation.NavigationQuery
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection

public interface NavigationModule : BaseModule {

    public fun loadNavigationGeoJson(
        geoJson: GeoJson,
        query: NavigationQuery,
    ): BaseRequest<GeoJsonFeatureCollection>

    public fun loadNavigationGeoJson(
        geoJson: GeoJson,
        query: NavigationQuery,
        cachingOptions: CachingOptions,
    ): BaseRequest<GeoJsonFeatureCollection>

    public fun loadNavigationGeoJson(
        id: String,
        query: NavigationQuery,
    ): BaseRequest<GeoJsonFeatureCollection>

    /**
     * Every field except id is nullable, so profile, speed or sources may each be absent; sources
     * holds RoutingModule.RoutingSource values in a Set, so duplicates collapse.
     */
    public data class AvailableOfflineNavigation(
        val id: String,
        val profile: String?,
        val speed: Double?,
        val sources: Set<RoutingModule.RoutingSource>?,
    )

    public fun availableOfflineNavigation(
        id: String,
    ): BaseRequest<AvailableOfflineNavigation>

    public fun loadNavigationGeoJson(
        id: String,
        query: NavigationQuery,
        cachingOptions: CachingOptions,
    ): BaseRequest<GeoJsonFeatureCollection>


    public interface DataSource {

        // Unlike the module overloads, every argument is required here, including CachingOptions
        // and a DataSource passed explicitly even though the method is itself declared on
        // DataSource.
        public fun loadNavigationGeoJson(
            dataSource: DataSource,
            id: String,
            query: NavigationQuery,
            cachingOptions: CachingOptions,
        ): BaseRequest<GeoJsonFeatureCollection>
    }
}
