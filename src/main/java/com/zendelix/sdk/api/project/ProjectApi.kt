/*
 * Reads project-wide data for ProjectModuleX and builds portal links: GET calls go through
 * getContents or getIds and single-object answers are narrowed by firstResult(), the two URL
 * methods return strings from getBaseUriBuilder without a request, and flight video creation is a
 * POST with a JSON body sent with caching turned off.
 */
package com.zendelix.sdk.api.project

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.getIds
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.project.ContentType
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.objects.project.map.MapConfiguration
import com.zendelix.sdk.objects.project.menu.Menu
import com.zendelix.sdk.transform

/**
 * The project's data (GET project/page/{type}, project/menus, project/contenttypes,
 * project/mapconfiguration, project/flight/{id}; POST project/flightvideo) and its portal URLs.
 */
class ProjectApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), ProjectModuleX {

    /**
     * A getter, so each read builds a new CachingOptions with maxStale(86400).
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(86400).build()

    /**
     * The page type's raw value becomes the last path segment; the first page of the answer is
     * returned.
     */
    override fun loadPage(type: ProjectPage.Type, cachingOptions: CachingOptions?): BaseRequest<ProjectPage> =
        getContents<ProjectPage>(uri("project", "page", type.mRawValue), cachingOptions).firstResult()

    override fun loadMenus(cachingOptions: CachingOptions?): BaseRequest<List<Menu>> = getContents(uri("project", "menus"), cachingOptions)

    override fun contentTypes(cachingOptions: CachingOptions?): BaseRequest<List<ContentType>> =
        getContents(uri("project", "contenttypes"), cachingOptions)

    override fun mapConfiguration(cachingOptions: CachingOptions?): BaseRequest<MapConfiguration> =
        getContents<MapConfiguration>(uri("project", "mapconfiguration"), cachingOptions).firstResult()

    override fun portalPageUrl(page: ProjectModuleX.PortalPage): String =
        getBaseUriBuilder().appendPath("portal").appendPath(page.path).build().toString()

    /**
     * The content's id is the only query parameter of the inquiry link.
     */
    override fun inquireUrl(ooi: OoiDetailed): String =
        getBaseUriBuilder().appendPath("portal").appendPath("inquiry").appendQueryParameter("id", ooi.id).build().toString()

    /**
     * Each answer entry is a map; mapNotNull keeps only the "url" values, so [{url: a}, {other:
     * b}] becomes [a], and firstResult() then takes a.
     */
    override fun flight3DUrl(id: String, approved: Boolean): BaseRequest<String> =
        getContents<Map<String, String>>(uri("project", "flight", id).appendQueryParameter("approved", approved.toString()), null)
            .transform { list -> list.mapNotNull { it["url"] } }.firstResult()

    /**
     * getIds loads the basket id answer and transform keeps just its ids list.
     */
    override fun loadBasketIds(query: ProjectBasketsQuery, cachingOptions: CachingOptions?): BaseRequest<List<String>> =
        getIds(uri("project", "baskets", query = query), cachingOptions).transform { it.ids }

    override fun requestFlightVideoCreation(
        ooiId: String, ooiType: String, musicId: String?, useAudio: Boolean, useMusic: Boolean, useVideo: Boolean,
    ): BaseRequest<List<FlightVideoCreationResponse>> {
        // Six fields in a fixed order; Jackson's put writes a null musicId as a JSON null.
        val body = ObjectMappers.getSharedMapper().createObjectNode().put("id", ooiId).put("type", ooiType).put("musicId", musicId)
            .put("useAudio", useAudio).put("useMusic", useMusic).put("useVideo", useVideo)
        // DONT_CACHE so the answer to this creation request is not kept in the cache.
        val noCache = CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
        // Unlike the other loaders here, the whole response list is returned rather than
        // firstResult().
        return createBaseRequest(createHttpPost(uri("project", "flightvideo"), body),
            object : TypeReference<ContentsAnswer<FlightVideoCreationResponse>>() {}, noCache)
    }
}
