package com.zendelix.sdk.api

/**
 * This exception type indicates that the token used in the request is invalid.
 *
 * @param reason The reason provided by the API. Optional.
 * @see AuthenticateApiException
 */
public class InvalidTokenException(message: String?, reason: String? = null) :
    AuthenticateApiException(message, reason)
