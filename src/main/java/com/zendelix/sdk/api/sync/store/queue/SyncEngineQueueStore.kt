package com.zendelix.sdk.api.sync.store.queue

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a store for keeping a queue of [FifoQueueObject]s.
 */
internal interface SyncEngineQueueStore {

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
     * Remove object with id [id] from the queue if it exists.
     *
     * @return `true` if successful
     */
    fun removeObjectsFromQueue(id: String, tag: Tag): Boolean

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
