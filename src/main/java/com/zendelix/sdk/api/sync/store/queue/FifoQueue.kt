package com.zendelix.sdk.api.sync.store.queue

/**
 * The stored queue: its objects in the order they were added.
 */
class FifoQueue(val objects: List<FifoQueueObject> = emptyList())
