package com.zendelix.sdk.api.sync.store.queue

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * A queued object: the [key] of the handler that takes it, the sync phase ([tag]) and its data.
 */
class FifoQueueObject(val key: String, val tag: SyncEngineQueueStore.Tag, val json: ObjectNode?)
