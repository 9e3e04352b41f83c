/*
 * Storage contract QueueEngine relies on: queued JSON objects read back with string ids for
 * removal, plus timestamps stored under string keys; Booleans report write success.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

import com.fasterxml.jackson.databind.node.ObjectNode

interface QueueDatabase {
    suspend fun addObject(obj: ObjectNode): Boolean
    suspend fun addObjects(obj: List<ObjectNode>): Boolean
    suspend fun getObjects(): List<QueueObject>
    suspend fun removeObject(id: String): Boolean
    suspend fun removeObjects(ids: List<String>): Boolean
    suspend fun clear(): Boolean
    suspend fun getTimestamp(key: String): String?
    suspend fun putTimestamp(key: String, timestamp: String): Boolean
}
