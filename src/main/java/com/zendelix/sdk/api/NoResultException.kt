/*
 * ApiException subtype, which ResultRequest wraps in a failure when it holds no value.
 */
package com.zendelix.sdk.api

public class NoResultException constructor(message: String? = null) : ApiException(message)
