package com.zendelix.sdk.api

/**
 * Base error type for failures of the community user authentication.
 *
 * @see InvalidSessionException
 */
public open class CommunityUserApiException @JvmOverloads internal constructor(
    message: String? = null
) : ApiException(message)
