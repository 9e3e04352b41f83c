package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.project.ProjectBasketsQuery
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse
import com.zendelix.sdk.objects.project.map.MapConfiguration

/**
 * Adds the map configuration, the portal's pages, inquiries and flight views to [ProjectModule].
 */
interface ProjectModuleX : ProjectModule {

    /** The portal's legal and information pages. */
    enum class PortalPage(val path: String) {
        PRO_BENEFITS("pro-benefits"),
        IMPRINT("imprint"),
        PRIVACY("privacy"),
        TERMS_AND_CONDITIONS("terms-and-conditions"),
        MAP_COPYRIGHT("map-copyright"),
        IMAGE_HANDLING("image-handling"),
        CUSTOMER_INFORMATION("customer-information"),
        RIGHT_OF_REVOCATION("right-of-revocation"),
        TERMS_OF_PAYMENT("terms-of-payment"),
    }

    fun mapConfiguration(cachingOptions: CachingOptions? = null): BaseRequest<MapConfiguration>

    fun portalPageUrl(page: PortalPage): String

    /** The portal's inquiry form for the object. */
    fun inquireUrl(ooi: OoiDetailed): String

    /** The URL of the 3D flight along an object; [approved] asks for the approved version. */
    fun flight3DUrl(id: String, approved: Boolean): BaseRequest<String>

    /** The ids of the project's lists (baskets) of the query's selection. */
    fun loadBasketIds(query: ProjectBasketsQuery, cachingOptions: CachingOptions?): BaseRequest<List<String>>

    fun requestFlightVideoCreation(
        ooiId: String, ooiType: String, musicId: String?, useAudio: Boolean, useMusic: Boolean, useVideo: Boolean,
    ): BaseRequest<List<FlightVideoCreationResponse>>
}
