package com.zendelix.sdk.api.coroutine

import com.zendelix.sdk.TimestampObjectCache

/**
 * How a request uses the HTTP cache (see [CachingInterceptor]). [maxStale] is in seconds; -1
 * accepts a stored answer of any age.
 */
public class CachingOptions private constructor(
    public val policy: Policy,
    public val maxStale: Int,
    public val allowStaleDataBeforeFailing: Boolean,
    /** Where the contents a request brings are also kept locally, or null. */
    public val objectCache: TimestampObjectCache? = null,
) {
    public enum class Policy {
        /** Always asks the server, and stores the answer. */
        UPDATE,
        /** Serves a stored answer within maxStale, and asks the server only without one. */
        UPDATE_BACKGROUND,
        /** Always asks the server and stores nothing. */
        DONT_CACHE,
    }

    public fun newBuilder(): Builder = Builder(policy, maxStale, allowStaleDataBeforeFailing, objectCache)

    public class Builder internal constructor(
        private var policy: Policy = Policy.UPDATE,
        private var maxStale: Int = -1,
        private var allowStaleDataBeforeFailing: Boolean = false,
        private var objectCache: TimestampObjectCache? = null,
    ) {
        public fun policy(policy: Policy): Builder = apply { this.policy = policy }
        public fun maxStale(seconds: Int): Builder = apply { maxStale = seconds }
        public fun allowStaleDataBeforeFailing(allow: Boolean): Builder = apply { allowStaleDataBeforeFailing = allow }
        public fun objectCache(cache: TimestampObjectCache?): Builder = apply { objectCache = cache }
        public fun build(): CachingOptions = CachingOptions(policy, maxStale, allowStaleDataBeforeFailing, objectCache)
    }

    public companion object {
        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
