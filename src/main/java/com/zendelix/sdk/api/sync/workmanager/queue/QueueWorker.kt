package com.zendelix.sdk.api.sync.workmanager.queue

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.zendelix.sdk.R
import com.zendelix.sdk.utils.TimestampUtils

class QueueWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // A missing or unknown type fails without retry.
        val queueType = Queue.Type.from(inputData.getString(QueueManager.KEY_QUEUE_TYPE))
        if (queueType == null) {
            QueueManager.getInstance(applicationContext).getSyncLogger()?.e(javaClass.name, "Queue type missing or null (${inputData.getString(QueueManager.KEY_QUEUE_TYPE)}), exiting with Result.failure()")

            return Result.failure()
        }

        val queue = QueueManager.getInstance(applicationContext).getQueueByType(queueType)
        if (queue == null) {
            QueueManager.getInstance(applicationContext).getSyncLogger()?.e(javaClass.name, "Queue for type $queueType not found, exiting with Result.failure()")

            return Result.failure()
        }

        // Periodic runs skip the sync if the queue synced within the interval. Example: interval
        // 900000 and last sync 600000 ms ago returns success without syncing. With no timestamp,
        // lastSyncMillis is 0, so the sync always runs.
        if (inputData.getBoolean(QueueManager.KEY_PERIODIC_SYNC, false)) {
            val intervalMillis = queue.periodicInterval?.millis
            if (intervalMillis == null) {
                // We need the interval for this case
                QueueManager.getInstance(applicationContext).getSyncLogger()?.e(javaClass.name, "Running periodic sync but Queue has no periodicInterval set, exiting with Result.failure()")

                return Result.failure()
            }

            val lastSyncTimestamp = queue.getLastSyncTimestamp()
            val lastSyncMillis = lastSyncTimestamp?.let { TimestampUtils.millisFromIso8601Timestamp(it) } ?: 0L
            val millisSinceLastSync = System.currentTimeMillis() - lastSyncMillis

            if (millisSinceLastSync < intervalMillis) {
                QueueManager.getInstance(applicationContext).getSyncLogger()?.d(javaClass.name, "Running periodic sync but Queue was already synced recently: millisSinceLastSync=$millisSinceLastSync, " +
                    "intervalMillis=$intervalMillis,  exiting with Result.success()")

                // A skip returns success so it is not logged or reported as an error.
                return Result.success()
            }
        }

        val error = queue.sync()
        return when (error) {
            null -> {
                QueueManager.getInstance(applicationContext).getSyncLogger()?.d(javaClass.name, "${queue.type.rawValue}: finished successfully")
                Result.success()
            }
            else -> {
                QueueManager.getInstance(applicationContext).getSyncLogger()?.e(javaClass.name, "${queue.type.rawValue}: returned error: ${error.rawValue}")

                // Failure, not retry, so WorkManager will not rerun this request. The output maps
                // the queue type's rawValue to the error's rawValue.
                Result.failure(Data.Builder().putString(queue.type.rawValue, error.rawValue).build())
            }
        }
    }

    /**
     * Uses the shared FOREGROUND_SERVICE_ID, so all queue workers reuse one notification.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(QueueManager.FOREGROUND_SERVICE_ID, createNotification())
    }

    /**
     * From API 26 on, the notification is only shown if the channel id already exists as a
     * registered channel.
     */
    private fun createNotification(): Notification {
        val title = applicationContext.getString(R.string.sync_running)
        val channelId = applicationContext.getString(R.string.notification_channel_id)

        return NotificationCompat
            .Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .build()
    }

}
