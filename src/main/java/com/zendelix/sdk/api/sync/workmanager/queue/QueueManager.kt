/*
 * Schedules the report queues through WorkManager and a main-thread Handler. setup first clears
 * earlier handler callbacks and tagged work. For each queue with a periodic interval, it then
 * either enqueues unique periodic work named after the queue type or starts a handler loop that
 * reposts itself and calls sync. sync turns queue types into one-time QueueWorker requests, each
 * carrying its type under KEY_QUEUE_TYPE, and appends them to one unique work chain. The single
 * instance comes from SingletonHolder keyed by a Context, and the queue list is fixed when it is
 * built.
 */
package com.zendelix.sdk.api.sync.workmanager.queue

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.workmanager.queue.queues.ContentReachReportQueue
import com.zendelix.sdk.logging.Logger
import java.util.concurrent.TimeUnit
import util.SingletonHolder

class QueueManager private constructor(context: Context) {

    /**
     * Keeps the application context rather than the passed one, so the long-lived singleton holds
     * no shorter-lived context.
     */
    private val context: Context = context.applicationContext
    /**
     * The handler runs on the main looper and drives the non-background loops; setup clears it
     * before rescheduling.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val queues: List<ContentReachReportQueue> = listOf(
        ContentReachReportQueue(OAX(context))
    )

    fun setup() {
        // Stop all running loops and remove all callbacks from handler
        handler.removeCallbacksAndMessages(null)

        // Cancel all tasks with WORK_TAG
        WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG)

        // Filter all Queues which have a periodicInterval set
        val periodicQueues = queues.filter { it.periodicInterval != null }
        // With no periodic queues, setup only clears the earlier scheduling and returns.
        if (periodicQueues.isEmpty()) {
            return
        }

        // Schedule a task for each Queue with a periodicInterval set
        periodicQueues.forEach { queue ->
            val uniqueWorkName = UNIQUE_PERIODIC_WORK_NAME + "_" + queue.type.rawValue

            // The 15-minute minimum is used only when the interval yields no millis value.
            var intervalMillis = queue.periodicInterval?.millis ?: MIN_PERIODIC_BACKGROUND_INTERVAL_MILLIS

            if (queue.periodicInterval?.background == true) {
                // Make sure the interval is not shorter than the min allowed interval for background work requests, 15 minutes atm.
                if (intervalMillis < MIN_PERIODIC_BACKGROUND_INTERVAL_MILLIS) {
                    // For example, a background interval of 60_000 ms is raised to 900_000 ms.
                    intervalMillis = MIN_PERIODIC_BACKGROUND_INTERVAL_MILLIS

                    getSyncLogger()?.e(javaClass.name, "Updated Background queue execution interval to 15 minutes, which is the minimum allowed by the WorkManager apis")
                }

                // The initial delay equals the interval, so the first run waits one full period;
                // KEY_PERIODIC_SYNC flags the input as periodic.
                val periodicRequest = PeriodicWorkRequest.Builder(QueueWorker::class.java, intervalMillis, TimeUnit.MILLISECONDS)
                    .setInitialDelay(intervalMillis, TimeUnit.MILLISECONDS)
                    .setInputData(
                        Data.Builder()
                            .putString(KEY_QUEUE_TYPE, queue.type.rawValue)
                            .putBoolean(KEY_PERIODIC_SYNC, true)
                            .build()
                    )
                    .addTag(javaClass.name)
                    .build()

                // REPLACE swaps out any periodic work already enqueued under this queue's name, so
                // calling setup again does not stack duplicates.
                WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(uniqueWorkName, ExistingPeriodicWorkPolicy.REPLACE, periodicRequest)
            } else {
                // The runnable reposts itself after each run, so the loop lasts until the next
                // setup clears the handler; each tick only enqueues one-time work through sync.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        // Run the Queue Task
                        sync(queue.type)
                        // Wait for the same interval to run the next OneTimeWorkRequest
                        handler.postDelayed(this, intervalMillis)
                    }
                }, intervalMillis)
            }
        }
    }

    fun sync(type: Queue.Type) {
        sync(listOf(type))
    }

    fun sync(types: List<Queue.Type>) {
        val requestQueues = getQueuesByTypes(types)
        // Types that match no queue are dropped, and an empty result enqueues nothing.
        if (requestQueues.isEmpty()) {
            return
        }

        val requests = requestQueues.map { queue ->
            OneTimeWorkRequest.Builder(QueueWorker::class.java)
                .setInputData(Data.Builder().putString(KEY_QUEUE_TYPE, queue.type.rawValue).build())
                .addTag(WORK_TAG)
                .build()
        }

        // All requests start together as one step appended after any work already under
        // UNIQUE_WORK_NAME; APPEND_OR_REPLACE starts a fresh chain if that work failed or was
        // cancelled.
        WorkManager.getInstance(context)
            .beginUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, requests)
            .enqueue()
    }

    /**
     * Starts a sync with all Queues that have an after-sync-repositories interval.
     */
    fun syncAfterRepositories() {
        val queuesToSync = queues.filter { it.hasAfterSyncRepositoriesInterval }

        sync(queuesToSync.map { it.type })
    }

    /**
     * Returns the first queue with the given type, or null if none matches.
     */
    fun getQueueByType(type: Queue.Type): Queue? {
        return queues.firstOrNull { it.type == type }
    }

    /**
     * Keeps the order of the given types; unknown types are skipped and repeated types give
     * repeated entries.
     */
    private fun getQueuesByTypes(queueTypes: List<Queue.Type>): List<Queue> {
        val queues = mutableListOf<Queue>()

        for (queueType in queueTypes) {
            val newQueue = getQueueByType(queueType) ?: continue

            queues.add(newQueue)
        }

        return queues
    }

    /**
     * The logger is taken from RepositoryManager and may be null, so callers use safe calls.
     */
    fun getSyncLogger(): Logger? {
        return RepositoryManager.instance(context).getSyncLogger()
    }

    companion object : SingletonHolder<QueueManager, Context>({ QueueManager(it) }) {

        const val FOREGROUND_SERVICE_ID = 61119

        /**
         * Minimum interval allowed by WorkManager for periodic background work requests.
         */
        const val MIN_PERIODIC_BACKGROUND_INTERVAL_MILLIS: Long = 900_000

        // setup appends an underscore and the queue type's rawValue to this base name for each
        // periodic queue.
        private const val UNIQUE_PERIODIC_WORK_NAME = "queue_manager_periodic_work_name"
        private const val UNIQUE_WORK_NAME = "queue_manager_work_name"

        // sync puts this tag on its one-time requests, and setup cancels all work carrying it.
        private const val WORK_TAG = "queue_manager_work_tag"

        // Input data keys set on the requests built here.
        const val KEY_QUEUE_TYPE = "queue_type"
        const val KEY_PERIODIC_SYNC = "periodic_sync"
    }

}
