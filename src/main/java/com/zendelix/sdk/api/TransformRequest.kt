package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest

/**
 * A [BaseRequest] which can transform the result of [request] before emitting
 * it to observers using [to]. A failed [request] results in a [NoResultException].
 */
public abstract class TransformRequest<T, V>(request: BaseRequest<T>) :
    TransformResultRequest<T, V>(request) {

    /**
     * A failure and a successful null value both end up as "Nothing to transform". The original
     * exception is lost and to() is never called with null.
     */
    override fun toResult(result: Result<T>): Result<V> {
        val value = result.getOrNull()
        return if (value != null) {
            when (val transformed = to(value)) {
                null -> Result.failure(NoResultException(message = "to() returned null"))
                else -> Result.success(transformed)
            }
        } else {
            Result.failure(NoResultException(message = "Nothing to transform"))
        }
    }

    /**
     * Perform the transformation.
     *
     * @param value Value to transform.
     * @return Transformation result
     */
    public abstract fun to(value: T): V?

}
