package com.zendelix.sdk.api

/**
 * A piece of work that produces a value when it is run.
 */
public fun interface Block<T> {
    public fun get(): T
}
