package com.zendelix.sdk.api

/**
 * Indicates that the community user session is invalid.
 *
 * @see [ApiException]
 */
public class InvalidSessionException @JvmOverloads constructor(message: String? = null) :
    CommunityUserApiException(message)
