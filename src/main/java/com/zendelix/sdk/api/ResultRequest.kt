/*
 * Emits a fixed value, a lazily computed value or an error, building a fresh Result on every sync,
 * suspend or listener call. Once cancel is called, every later call yields a CanceledException
 * failure.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener

/**
 * One shot [BaseRequest] class which emits the provided result or error.
 */
public class ResultRequest<T> : BaseRequest<T> {

    private var result: T? = null
    private var lazyResult: Block<T>? = null
    private var canceled = false
    private var error: Throwable? = null

    public constructor(result: T) {
        this.result = result
        this.lazyResult = null
        this.canceled = false
    }

    public constructor(lazyResult: Block<T>) {
        this.result = null
        this.lazyResult = lazyResult
        this.canceled = false
    }

    public constructor(error: Throwable) {
        this.error = error
        this.result = null
        this.lazyResult = null
        this.canceled = false
    }

    /**
     * A non-null value from the lazy block wins over result and is recomputed on each call. If
     * both are null, the stored error or a NoResultException is reported, so ResultRequest(null)
     * fails.
     */
    private fun createResult(): Result<T> = when {
        // Check for cancelation
        canceled -> Result.failure(CanceledException())

        // Try to get (lazy) result first, fallback to failure
        else -> when (val value = lazyResult?.get() ?: result) {
            null -> Result.failure(error ?: NoResultException(message = "ResultRequest was empty"))
            else -> Result.success(value)
        }
    }

    override fun asyncResult(listener: ResultListener<Result<T>>?) {
        // With a null listener no result is built, so a lazy block does not run.
        listener?.onResult(createResult())
    }

    override suspend fun asyncResult(): Result<T> = createResult()

    override fun cancel() {
        canceled = true
    }

    override fun syncResult(): Result<T> = createResult()

}
