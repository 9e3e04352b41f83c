/*
 * Builds the share requests: one fetches a shareable link object for an id, and the other loads a
 * detailed object with a share token attached. The link request is a GET to link/share/{id}, sent
 * with the session token when a session exists. Loading goes through the contents API rather than
 * this class's own URL building. Every shorter overload fills its missing type or options with
 * null and forwards to the full form.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunityShareModule
import com.zendelix.sdk.mutate
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.share.ShareableObject
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import okhttp3.Request

public class CommunityShareApi : BaseApi, CommunityShareModule {

    public constructor(oa: OABase, configuration: Configuration) : super(oa, configuration)

    override fun link(id: String): BaseRequest<ShareableObject> {
        return link(id, null)
    }

    override fun link(id: String, options: CachingOptions?): BaseRequest<ShareableObject> {
        // The optional-session factory passes a nullable session, so a link can be requested
        // without signing in; in that case a null token goes to createHeaders.
        return RequestFactory.createOptionalSessionBasedRequest(getOA()) { session: Session? ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createShareLinkRequest(id, session?.token),
                    object : TypeReference<ContentsAnswer<ShareableObject>>() {},
                    options
                )
            )
        }
    }

    /**
     * Each read builds fresh options with no builder settings applied. The link overloads forward
     * the caller's options, or null, rather than this value.
     */
    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().build()

    private fun createShareLinkRequest(id: String, accessToken: String?): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("link")
            .appendPath("share")
            .appendPath(id)
        return createHttpGet(uriBuilder, RequestFactory.createHeaders(accessToken))
    }

    override fun load(id: String, shareKey: String): BaseRequest<OoiDetailed> {
        return load(id, shareKey, null)
    }

    /**
     * The same string is named shareKey in the shorter overloads and shareToken here.
     */
    override fun load(id: String, shareToken: String, options: CachingOptions?): BaseRequest<OoiDetailed> {
        return load(id, null, shareToken, options)
    }

    override fun load(id: String, type: OoiType?, shareKey: String): BaseRequest<OoiDetailed> {
        return load(id, type, shareKey, null)
    }

    /**
     * The token is placed in a map under "share" for mutate on the contents module. The same
     * options go to both mutate and loadOoi, so one caching choice covers the whole load.
     */
    override fun load(id: String, type: OoiType?, shareToken: String, options: CachingOptions?): BaseRequest<OoiDetailed> {
        return getOA().contents()
            .mutate(null, mapOf("share" to shareToken), options, true)
            .loadOoi(id, type, options)
    }
}
