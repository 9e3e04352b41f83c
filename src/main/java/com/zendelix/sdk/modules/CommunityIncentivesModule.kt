/*
 * Declares the contract for fetching profile banners by id. Each call returns a BaseRequest of a
 * ProfileBanner list, and an overload also takes CachingOptions.
 */
package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.incentives.ProfileBanner

public interface CommunityIncentivesModule : BaseModule {

    public fun profileBanners(id: String): BaseRequest<List<ProfileBanner>>

    /**
     * @see CommunityIncentivesModule.profileBanners
     */
    public fun profileBanners(id: String, cachingOptions: CachingOptions): BaseRequest<List<ProfileBanner>>
}
