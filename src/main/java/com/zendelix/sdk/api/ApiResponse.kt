package com.zendelix.sdk.api

/**
 * A parsed API answer: its items, or the error it carries.
 */
public interface ApiResponse<T> {
    public fun getOrNull(): List<T>?
    public fun exceptionOrNull(): Throwable?
}
