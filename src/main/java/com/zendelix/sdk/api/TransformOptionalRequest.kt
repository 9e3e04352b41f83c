package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest

/**
 * A [BaseRequest] which can transform the result of [request] before emitting
 * it to observers using [to]. If the [request] emits [Result.failure], [to]
 * will be called with null to allow optional handling.
 */
public abstract class TransformOptionalRequest<T, V>(request: BaseRequest<T>) :
    TransformResultRequest<T, V>(request) {

    /**
     * A failed request passes null to to() and its original exception is dropped. If to() returns
     * null, the result is a NoResultException.
     */
    override fun toResult(result: Result<T>): Result<V> = when (val value = to(result.getOrNull())) {
        null -> Result.failure(NoResultException(message = "to() returned null"))
        else -> Result.success(value)
    }

    /**
     * Perform the transformation.
     *
     * @param value Value to transform. Can be null!
     * @return Transformation result
     */
    public abstract fun to(value: T?): V?

}
