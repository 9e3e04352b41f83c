package com.zendelix.sdk

/**
 * Receives the result of an asynchronous request.
 */
public fun interface ResultListener<T> {
    public fun onResult(result: T)
}
