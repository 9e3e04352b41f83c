/*
 * An authentication error that keeps its code. The parent receives a combined message such as
 * "code: E1, message: null".
 */
package com.zendelix.sdk.api

open class AuthenticateApiException(val code: String?, message: String? = null) : CommunityUserApiException("code: $code, message: $message")
