/*
 * An authentication API error subtype, built from a nullable code and an optional message.
 */
package com.zendelix.sdk.api

class AccountNotCreatedException(code: String?, message: String? = null) : AuthenticateApiException(code, message)
