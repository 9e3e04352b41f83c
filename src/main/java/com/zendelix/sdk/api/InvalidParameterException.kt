package com.zendelix.sdk.api

/**
 * Errors that indicate that an invalid parameter was supplied in the request.
 *
 * @see ApiException
 */
public class InvalidParameterException internal constructor(message: String?) :
    ApiException(message)
