/*
 * Loads the platform's reference lists for PlatformDataModule: most methods build a
 * platformdata/{name} path through list() and parse it with getContents, a few add their own query
 * parameters, and iconFontIconUrl only builds a URL string without any request. Only the flight
 * video audio, team activity duration and knowledge page calls take the caller's CachingOptions;
 * the rest pass null.
 */
package com.zendelix.sdk.api.platformdata

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.image.IconFontIconQuery
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.modules.PlatformDataModule
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.objects.ooi.MediaValue
import com.zendelix.sdk.objects.ooi.TagGroup
import com.zendelix.sdk.objects.ooi.TeamActivityDuration
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet
import com.zendelix.sdk.objects.platformdata.CoordinateGrid
import com.zendelix.sdk.objects.platformdata.OutdoorQualificationCountry
import com.zendelix.sdk.objects.platformdata.PlatformDataObject
import com.zendelix.sdk.objects.platformdata.ResolvableView
import com.zendelix.sdk.utils.UriBuilder

/**
 * The platform's lists (GET platformdata/{list}[?category=]), knowledge pages by name
 * (platformdata/knowledgepage?name=) and coordinate conversion (platformdata/coordinates?lat=&lon=).
 */
class PlatformDataApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), PlatformDataModule {

    /**
     * A getter, so each read builds a new CachingOptions with maxStale(86400).
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(86400).build()

    /**
     * Adds "category" only when one is given: list("tags", "hiking") yields
     * platformdata/tags?category=hiking, list("poles") just platformdata/poles.
     */
    private fun list(name: String, category: String? = null): UriBuilder =
        uri("platformdata", name).apply { category?.let { appendQueryParameter("category", it) } }

    /**
     * The category is non-null here, so the tags path always carries a category parameter.
     */
    override fun loadTags(category: String): BaseRequest<List<TagGroup>> = getContents(list("tags", category), null)

    override fun loadResolvableViews(category: String): BaseRequest<List<ResolvableView>> = getContents(list("resolvableviews", category), null)

    override fun loadFavoredSports(): BaseRequest<List<CategoryTree>> = getContents(list("favoredsports"), null)

    override fun loadOutdoorQualifications(): BaseRequest<List<OutdoorQualificationCountry>> = getContents(list("qualifications"), null)

    override fun loadImageLicenses(): BaseRequest<List<PlatformDataObject>> = getContents(list("imagelicenses"), null)

    override fun loadFlightVideoAudios(cachingOptions: CachingOptions?): BaseRequest<List<MediaValue>> =
        getContents(list("flightvideoaudios"), cachingOptions)

    override fun loadTeamActivityDurations(cachingOptions: CachingOptions?): BaseRequest<List<TeamActivityDuration>> =
        getContents(list("teamactivitydurations"), cachingOptions)

    override fun loadCoordinateGrids(): BaseRequest<List<CoordinateGrid>> = getContents(list("coordinategrids"), null)

    override fun loadWaypointIcons(): BaseRequest<List<WaypointIcon>> = getContents(list("waypointicons"), null)

    override fun loadPoles(): BaseRequest<List<PlatformDataObject>> = getContents(list("poles"), null)

    override fun loadMountings(): BaseRequest<List<PlatformDataObject>> = getContents(list("mountings"), null)

    override fun loadFootings(): BaseRequest<List<PlatformDataObject>> = getContents(list("footings"), null)

    override fun loadReachabilities(): BaseRequest<List<PlatformDataObject>> = getContents(list("reachabilities"), null)

    /**
     * The name goes in as a query parameter and firstResult() keeps the first snippet of the
     * answer.
     */
    override fun lookupKnowledgePageSnippet(name: String, cachingOptions: CachingOptions?): BaseRequest<KnowledgePageSnippet> =
        getContents<KnowledgePageSnippet>(uri("platformdata", "knowledgepage").appendQueryParameter("name", name), cachingOptions).firstResult()

    /**
     * Only assembles a string: appendAsParams writes the query's parameters onto
     * platformdata/iconfont of the base URI, and no request is sent.
     */
    override fun iconFontIconUrl(query: IconFontIconQuery): String =
        query.appendAsParams(getBaseUriBuilder(false).appendPath("platformdata").appendPath("iconfont")).build().toString()

    /**
     * Latitude and longitude are written with toString(), e.g. 47.5 and 10.25 give
     * lat=47.5&lon=10.25; the answer is a list of CoordinatesItem.
     */
    override fun convertCoordinate(point: ApiLocation): BaseRequest<List<CoordinatesItem>> =
        getContents(uri("platformdata", "coordinates").appendQueryParameter("lat", point.latitude.toString())
            .appendQueryParameter("lon", point.longitude.toString()), null)
}
