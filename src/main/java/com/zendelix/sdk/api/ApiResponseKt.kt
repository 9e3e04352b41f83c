/*
 * Unwraps an ApiResponse into its list, throws its error, or else throws NoResultException.
 */
package com.zendelix.sdk.api

internal fun <T> ApiResponse<T>.getOrThrow(): List<T> {
    return getOrNull() ?: throw exceptionOrNull() ?: NoResultException("ApiResponse has no result or error")
}
