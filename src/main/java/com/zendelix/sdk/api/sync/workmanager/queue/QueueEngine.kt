/*
 * Runs one sync pass for a Queue over objects held in a CouchbaseQueueDatabase opened with the
 * queue's name, and forwards add, clear and timestamp calls to that store. A pass asks the queue
 * whether to start, reads every stored object, lets the queue filter them, splits them into
 * batches and hands each batch to handleQueue in turn. Objects leave storage only when their batch
 * returns null or FAILED_CONTINUE_SYNC_CLEAR_QUEUE; on FAILED_CONTINUE_SYNC they stay for a later
 * pass.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

import android.content.Context
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.utils.TimestampUtils
import com.zendelix.sdk.utils.CollectionUtils

class QueueEngine(
    private val context: Context,
    private val queueName: String,
) {

    private val database: QueueDatabase = CouchbaseQueueDatabase(context, queueName)

    val syncLogger: Logger? get() = RepositoryManager.instance(context).syncLogger

    suspend fun sync(queue: Queue): QueueError? {
        // Exiting here skips both syncDidStart and syncDidFinish and returns null, the same as
        // success.
        if (!queue.syncShouldStart()) {
            syncLogger?.d(queueName, "queue.syncShouldStart returned false, early exit")
            return null
        }

        queue.syncDidStart()

        val queueObjects = queue.willSyncObjects(database.getObjects())
        if (queueObjects.isEmpty()) {
            syncLogger?.d(queueName, "No queue objects to sync, early exit")
            queue.syncDidFinish(null)
            return null
        }

        syncLogger?.d(queueName, "Syncing ${queueObjects.size} queue object(s)")

        // With batchSize null every object goes in a single batch; otherwise
        // CollectionUtils.splitBy divides them by that size.
        val objectBatches = queue.batchSize?.let {
            CollectionUtils.splitBy(queueObjects, it)
        } ?: listOf(queueObjects)

        syncLogger?.d(queueName, "Invoking Queue handle() for ${objectBatches.size} object batch(es)")

        var queueError: QueueError? = null
        // Each batch is handled even after an earlier one fails; the result is the error of the
        // last failing batch, e.g. FAILED_CONTINUE_SYNC, null, null yields FAILED_CONTINUE_SYNC.
        objectBatches.forEach {
            queueError = handle(queue, it) ?: queueError
        }

        // Written after every non-empty pass, even one where all batches failed; skipped and empty
        // passes leave it unchanged.
        setLastSyncTimestamp(TimestampUtils.iso8601Timestamp())

        queue.syncDidFinish(queueError)

        return queueError
    }

    private suspend fun handle(
        queue: Queue,
        objects: List<QueueObject>
    ): QueueError? {
        val queueError = queue.handleQueue(objects)

        if (queueError == null) {
            syncLogger?.d(queueName, "Queue handle() finished successfully")
            // The Boolean returned by removeObjects is not checked here.
            database.removeObjects(objects.map { it.id })
        } else if (queueError == QueueError.FAILED_CONTINUE_SYNC) {
            syncLogger?.e(queueName, "Queue handle() returned FAILED_CONTINUE_SYNC")
        } else if (queueError == QueueError.FAILED_CONTINUE_SYNC_CLEAR_QUEUE) {
            syncLogger?.e(queueName, "Queue handle() returned FAILED_CONTINUE_SYNC_CLEAR_QUEUE")
            database.removeObjects(objects.map { it.id })
        }

        return queueError
    }

    suspend fun addObject(obj: ObjectNode): Boolean {
        return database.addObject(obj)
    }

    suspend fun addObjects(objects: List<ObjectNode>): Boolean {
        return database.addObjects(objects)
    }

    suspend fun clear(): Boolean {
        return database.clear()
    }

    suspend fun getLastSyncTimestamp() = database.getTimestamp(SyncTimestamp.LAST_SYNC_WITH_SERVER.value)

    suspend fun setLastSyncTimestamp(timestamp: String) = database.putTimestamp(SyncTimestamp.LAST_SYNC_WITH_SERVER.value, timestamp)

    enum class SyncTimestamp(val value: String) {
        LAST_SYNC_WITH_SERVER("last_sync_with_server")
    }

}
