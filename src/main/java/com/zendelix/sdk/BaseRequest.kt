package com.zendelix.sdk

/**
 * Base interface for requests to the API.
 */
public interface BaseRequest<T> {

    /**
     * Cancels a request that has been queued or is running.
     */
    public fun cancel()

    /**
     * Executes the same request synchronously with the same options and parameters and returns the
     * result or an error.
     */
    public fun syncResult(): Result<T>

    /**
     * Executes the same request synchronously with the same options and parameters and returns the
     * result, or null on error.
     */
    public fun sync(): T? = syncResult().getOrNull()

    /**
     * Executes the same request asynchronously with the same options and parameters and returns the
     * result or an error.
     */
    public fun asyncResult(listener: ResultListener<Result<T>>?)

    /**
     * Executes the same request asynchronously with the same options and parameters and returns the
     * result or an error.
     */
    public suspend fun asyncResult(): Result<T>

    /**
     * Executes the same request asynchronously with the same options and parameters and returns the
     * result, or null on error.
     */
    public fun async(listener: ResultListener<T?>?) {
        // A null listener still runs the request and drops the result. Errors reach the listener
        // as null, so a failure can't be told from a successful null result.
        asyncResult(ResultListener { result -> listener?.onResult(result.getOrNull()) })
    }

    /**
     * Executes the same request asynchronously with the same options and parameters and returns the
     * result, or null on error.
     */
    public suspend fun async(): T? = asyncResult().getOrNull()
}
