package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest

/**
 * A requests that takes the result of an earlier request and launches another request, producing the result of the later.
 *
 * @param V The resulting type
 * @param T The type of the earlier result
 * @property request The request to launch first.
 */
public abstract class ChainedRequest<T, V> internal constructor(
    request: BaseRequest<T>
) : ChainedResultRequest<T, V>(request) {

    override fun withResult(result: Result<T>): BaseRequest<V> {
        // with() runs only on success. On failure, its exception is returned as a ready
        // ResultRequest without calling with().
        return result.getOrNull()?.let { with(it) }
            ?: ResultRequest(
                result.exceptionOrNull() ?: NoResultException("Nothing to chain on")
            )
    }

    public abstract fun with(result: T): BaseRequest<V>
}
