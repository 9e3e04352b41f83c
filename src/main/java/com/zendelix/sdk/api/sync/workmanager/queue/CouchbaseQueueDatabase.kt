/*
 * Keeps queue entries as JSON objects in a CouchbaseStore named after the queue and reads them
 * back as QueueObjects keyed by their local id. Each suspend method runs its blocking store call
 * on Dispatchers.IO. Bulk adds and removes wrap their store calls in the store's inBatch block.
 * Per-key timestamps are read and written through the same store.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

import android.content.Context

import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.sync.store.CouchbaseStore
import com.zendelix.sdk.utils.TimestampUtils

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A [QueueDatabase] implementation writing to and reading from a Couchbase database.
 *
 * Objects do not need an Id, instead an auto-generated Id will be used.
 */
internal class CouchbaseQueueDatabase(context: Context, private val name: String) : QueueDatabase {

    private val couchbaseStore = CouchbaseStore(context, name).apply {
        softDeletionDisabled = true
    }

    private fun addObjectBlocking(value: ObjectNode): Boolean {
        // The same id is used as both backend and local id, so the id that getObjects returns is
        // the one removeObject takes; a queue named "jobs" gives ids like "jobs:" followed by a
        // random UUID.
        val uuid = "$name:${UUID.randomUUID()}"
        return couchbaseStore.addObject(
            backendId = uuid,
            localId = uuid,
            parentId = null,
            json = value,
            snippetJson = null,
            timestamp = TimestampUtils.iso8601Timestamp()
        )
    }

    override suspend fun addObject(value: ObjectNode): Boolean = withContext(Dispatchers.IO) {
        addObjectBlocking(value)
    }

    override suspend fun addObjects(values: List<ObjectNode>): Boolean = withContext(Dispatchers.IO) {
        var success = true
        couchbaseStore.inBatch {
            // Because && short-circuits, once one add fails the remaining values are skipped and
            // the result stays false.
            values.forEach { value -> success = success && addObjectBlocking(value) }
        }
        success
    }

    override suspend fun clear(): Boolean = withContext(Dispatchers.IO) {
        couchbaseStore.resetAll(false)
    }

    override suspend fun getObjects(): List<QueueObject> = withContext(Dispatchers.IO) {
        couchbaseStore
            .getObjectsByLocalIds(null, false)
            .map { storedObject ->
                QueueObject(storedObject.localId, storedObject.json)
            }
    }

    override suspend fun getTimestamp(key: String): String? = withContext(Dispatchers.IO) {
        couchbaseStore.getTimestamp(key)
    }

    override suspend fun putTimestamp(key: String, timestamp: String): Boolean = withContext(Dispatchers.IO) {
        couchbaseStore.putTimestamp(key, timestamp)
    }

    override suspend fun removeObject(id: String): Boolean = withContext(Dispatchers.IO) {
        couchbaseStore.deleteObjectsAndRelatedMediaByLocalIds(listOf(id))
    }

    override suspend fun removeObjects(ids: List<String>): Boolean = withContext(Dispatchers.IO) {
        var removed = true
        // The flag is written inside the batch block and holds the delete call's result once
        // inBatch returns.
        couchbaseStore.inBatch { removed = couchbaseStore.deleteObjectsAndRelatedMediaByLocalIds(ids) }
        removed
    }
}
