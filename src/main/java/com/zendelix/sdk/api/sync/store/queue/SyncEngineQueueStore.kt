package com.zendelix.sdk.api.sync.store.queue

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a store for keeping a queue of [FifoQueueObject]s.
 */
interface SyncEngineQueueStore {

    /**
     * Add objects as [FifoQueueObject]s to the queue.
     *
     * @return `true` if successful
     */
    fun addObjectsToQueue(objects: List<FifoQueueObject>): Boolean

    /**
     * Returns the [FifoQueueObject]s from the queue filtered by [tag].
     */
    fun getObjectsFromQueue(tag: Tag): List<FifoQueueObject>

    /**
     * Removes the objects with [key] and [tag] from the queue.
     *
     * @return `true` if successful
     */
    fun removeObjectsFromQueue(key: String, tag: Tag): Boolean

    /**
     * Clears the queue.
     *
     * @return `true` if successful
     */
    fun clearQueue(): Boolean

    enum class Tag(val value: String) {
        @JsonProperty("before")
        BEFORE("before"),

        @JsonProperty("after")
        AFTER("after")
    }
}
