/*
 * Fetches the user's membership with one request that requires a signed-in session. The session's
 * token is sent in the headers, and the answer is reduced to a single MembershipAnswer. The
 * default policy is UPDATE.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunityMembershipModule
import com.zendelix.sdk.objects.community.MembershipAnswer

/**
 * The signed-in user's membership and its benefits: GET community/membership.
 */
public class CommunityMembershipApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), CommunityMembershipModule {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build()

    override fun membership(): BaseRequest<MembershipAnswer> = membership(defaultCachingOptions)

    /**
     * Unlike the optional variant used elsewhere, the session here is non-null, so session.token
     * is read without a null check.
     */
    override fun membership(cachingOptions: CachingOptions): BaseRequest<MembershipAnswer> =
        RequestFactory.createSessionBasedRequest(oa) { session ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createHttpGet(getBaseUriBuilder().appendPath("community").appendPath("membership"), RequestFactory.createHeaders(session.token)),
                    object : TypeReference<MembershipAnswer>() {},
                    cachingOptions
                )
            )
        }
}
