package com.zendelix.sdk.api

/**
 * Useful error type to describe a request that was canceled.
 *
 * @param message Message to set to the error.
 */
class CanceledException(message: String? = null) : ApiException(message)
