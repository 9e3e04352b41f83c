/*
 * The open base exception for API failures, with an optional message and cause.
 */
package com.zendelix.sdk.api

open class ApiException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
