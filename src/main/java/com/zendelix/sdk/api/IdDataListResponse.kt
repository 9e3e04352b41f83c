package com.zendelix.sdk.api

/**
 * A block of ids that comes with the objects themselves.
 */
public interface IdDataListResponse<T> : IdListResponse {
    public val items: List<T>
}
