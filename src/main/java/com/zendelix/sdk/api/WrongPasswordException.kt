package com.zendelix.sdk.api

/**
 * Thrown in case of a wrong password.
 */
class WrongPasswordException(
    message: String,
    detail: String? = null
) : AuthenticateApiException(message, detail)
