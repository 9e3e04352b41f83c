package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest

/**
 * A requests that takes the result of an earlier request and launches another request,
 * producing the result of the later. When the result is missing from the first request,
 * `with` is called with `null`.
 *
 * @param V The resulting type
 * @param T The type of the earlier result
 * @property request The request to launch first.
 */
public abstract class ChainedOptionalRequest<T, V> internal constructor(
    request: BaseRequest<T>,
) : ChainedResultRequest<T, V>(request) {
    /**
     * A failed first request and a missing value both reach with() as null, so the first request's
     * exception is not passed on.
     */
    override fun withResult(result: Result<T>): BaseRequest<V> =
        with(result.getOrNull())

    public abstract fun with(result: T?): BaseRequest<V>
}
