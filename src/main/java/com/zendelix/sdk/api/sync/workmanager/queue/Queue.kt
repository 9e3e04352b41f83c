/*
 * Abstract base for a stored work queue: subclasses supply a type, an optional batch size and
 * handleQueue for one batch. Storage and the sync pass are delegated to a QueueEngine keyed by
 * queueName. During a pass the engine calls the open hooks in order: syncShouldStart,
 * syncDidStart, willSyncObjects, handleQueue for each batch, then syncDidFinish. The intervals
 * decide whether adding objects starts a sync at once, and expose the shortest periodic interval.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

import android.content.Context
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.logging.Logger

abstract class Queue(
    private val context: Context,
    val intervals: List<QueueInterval>,
) {

    enum class Type(val rawValue: String) {

        CONTENT_REACH_REPORT("content_reach_report");

        companion object {
            @JvmStatic
            fun from(rawValue: String?): Type? {
                // Matching is exact and case-sensitive, so null or any unknown string yields null.
                return values().firstOrNull { it.rawValue == rawValue }
            }
        }
    }

    abstract val type: Type
    abstract val batchSize: Int?

    // Class name with every "Queue" removed
    private val queueName get() = javaClass.name.replace("Queue", "")

    /**
     * Built during construction from the runtime class name; since replace is case-sensitive, a
     * class com.a.queue.ReachQueue yields com.a.queue.Reach and the lowercase package part stays.
     */
    private val queueEngine = QueueEngine(context, queueName)

    private val syncLogger: Logger? get() = RepositoryManager.instance(context).syncLogger

    abstract suspend fun handleQueue(objects: List<QueueObject>): QueueError?

    open fun willSyncObjects(objects: List<QueueObject>): List<QueueObject> {
        return objects
    }

    open fun syncShouldStart(): Boolean {
        return true
    }

    open fun syncDidStart() {
        // NOOP
    }

    open fun syncDidFinish(error: QueueError?) {
        // NOOP
    }

    suspend fun sync(): QueueError? {
        return queueEngine.sync(this)
    }

    suspend fun addToQueue(node: ObjectNode, startWorker: Boolean): Boolean {
        return addToQueue(listOf(node), startWorker)
    }

    suspend fun addToQueue(objects: List<ObjectNode>, startWorker: Boolean): Boolean {
        return queueEngine.addObjects(objects).also {
            // A sync for this type is requested only when storing succeeded and either the caller
            // asked for one or an ImmediateInterval is listed; the storing result is returned
            // either way.
            if (it && (startWorker || hasImmediateInterval)) QueueManager.getInstance(context).sync(type)
        }
    }

    /**
     * Removes *all* objects from the queue.
     */
    suspend fun reset(): Boolean {
        syncLogger?.d(queueName, "reset()")
        return queueEngine.clear()
    }

    /**
     * Removes *all* objects from the queue.
     */
    suspend fun safeReset(): Boolean {
        syncLogger?.d(queueName, "safeReset()")
        return queueEngine.clear()
    }

    suspend fun getLastSyncTimestamp() = queueEngine.getLastSyncTimestamp()

    val hasImmediateInterval: Boolean get() = intervals.any { it is ImmediateInterval }

    val hasAfterSyncRepositoriesInterval: Boolean get() = intervals.any { it is AfterSyncRepositoriesInterval }

    /**
     * Picks the shortest period, e.g. entries of 60000 and 900000 ms give the 60000 one; null when
     * no entry is periodic.
     */
    val periodicInterval: PeriodicInterval? get() = intervals.filterIsInstance<PeriodicInterval>().minByOrNull { it.millis }

}
