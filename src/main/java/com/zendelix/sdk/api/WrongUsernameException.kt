package com.zendelix.sdk.api

/**
 * Thrown in case of a wrong username.
 */
class WrongUsernameException(
    message: String,
    detail: String? = null
) : AuthenticateApiException(message, detail)
