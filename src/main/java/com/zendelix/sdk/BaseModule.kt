package com.zendelix.sdk

import com.zendelix.sdk.api.coroutine.CachingOptions

/**
 * A part of the SDK with its own configuration and caching defaults.
 */
public interface BaseModule {
    public var configuration: Configuration

    public val defaultCachingOptions: CachingOptions
}
