/*
 * ApiException subtype carrying an optional message that defaults to null.
 */
package com.zendelix.sdk.api

public class ParseResultException constructor(message: String? = null) : ApiException(message)
