/*
 * Loads the profile banners with one request. A session is optional: its token goes into the
 * headers when one exists and is null otherwise. The answer is parsed as contents of
 * ProfileBanner, and the default policy is UPDATE.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.BaseApiX
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.CommunityIncentivesModule
import com.zendelix.sdk.objects.community.incentives.ProfileBanner

/**
 * Banners for the user's profile page, for an app version: GET community/incentives/profilebanners.
 */
public class CommunityIncentivesApi(oax: OAX, configuration: Configuration) : BaseApiX(oax, configuration), CommunityIncentivesModule {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    override fun profileBanners(id: String): BaseRequest<List<ProfileBanner>> = profileBanners(id, defaultCachingOptions)

    /**
     * The id argument is sent as appVersion. For example, profileBanners("5") requests
     * community/incentives/profilebanners?appVersion=5.
     */
    override fun profileBanners(id: String, cachingOptions: CachingOptions): BaseRequest<List<ProfileBanner>> =
        RequestFactory.createOptionalSessionBasedRequest(oa) { session ->
            createBaseRequest(
                createHttpGet(getBaseUriBuilder().appendPath("community").appendPath("incentives").appendPath("profilebanners")
                    .appendQueryParameter("appVersion", id), RequestFactory.createHeaders(session?.token)),
                object : TypeReference<ContentsAnswer<ProfileBanner>>() {},
                cachingOptions
            )
        }
}
