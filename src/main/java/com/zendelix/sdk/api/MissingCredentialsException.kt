/*
 * Community user API error type, carrying an optional message that defaults to null.
 */
package com.zendelix.sdk.api

public class MissingCredentialsException constructor(message: String? = null) : CommunityUserApiException(message)
