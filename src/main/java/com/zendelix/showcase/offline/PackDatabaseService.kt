/*
 * Runs a one-shot foreground job that clears the map library's ambient cache and then packs its
 * offline database, keeping the device awake while it works. onStartCommand broadcasts a start
 * action, shows an ongoing notification, takes a partial wake lock and chains the two asynchronous
 * OfflineManager calls. Whichever callback ends the chain goes through finishWithError, which
 * broadcasts the finished action and stops the service. The companion's isRunning flag is set in
 * onCreate and cleared in onDestroy, so other code can ask whether packing is active.
 */
package com.zendelix.showcase.offline

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager

import com.mapbox.mapboxsdk.offline.OfflineManager
import com.zendelix.navigation.R
import com.zendelix.showcase.IntentFactory

import java.util.concurrent.TimeUnit

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import logging.Logger2

class PackDatabaseService : Service() {
  /**
   * Non-null and held only while a pack is in progress, so onStartCommand uses it to ignore
   * repeated start requests.
   */
  private var wakeLock: PowerManager.WakeLock? = null

  private lateinit var broadcastManager: LocalBroadcastManager
  private lateinit var offlineManager: OfflineManager
  private lateinit var notificationBuilder: NotificationCompat.Builder

  override fun onBind(intent: Intent): IBinder? {
    return null
  }

  override fun onCreate() {
    super.onCreate()

    isRunning = true

    offlineManager = OfflineManager.getInstance(this)
    broadcastManager = LocalBroadcastManager.getInstance(this)
    // Built once here and reused by startForeground. The progress bar is indeterminate because
    // neither callback reports a percentage, and tapping the notification opens the app storage
    // preference screen.
    notificationBuilder =
      NotificationCompat.Builder(this, this.getString(R.string.notification_channel_offline_downloads_id))
        .setOngoing(true)
        .setSmallIcon(android.R.drawable.stat_notify_sync)
        .setContentTitle(this.getString(R.string.cache_setting_title))
        .setContentInfo("")
        .setContentText(this.getString(R.string.cache_setting_progress))
        .setProgress(100, 0, true)
        .setContentIntent(
          PendingIntent.getActivity(
            this, 1932, IntentFactory.preferenceScreenIntent(
              this,
              this.getString(R.string.preference_key_app_storage_screen),
              this.getString(R.string.my_downloads)
            ), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
          )
        )
  }

  override fun onDestroy() {
    super.onDestroy()

    isRunning = false

    wakeLock
      ?.takeIf { it.isHeld }
      ?.release()
  }

  override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

    // A second start while the lock is still held means packing is already running, so the request
    // is dropped.
    if (wakeLock?.isHeld == true) {
      return START_NOT_STICKY
    }

    broadcastManager.sendBroadcast(Intent(PACK_DATABASE_STARTED_ACTION))
    startForeground(NOTIFICATION_ID, notificationBuilder.build())

    val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
    val localWakeLock =
      powerManager?.newWakeLock(
        PowerManager.PARTIAL_WAKE_LOCK, PackDatabaseService::class.java.name
      )
    // The timeout of 4 hours (14,400,000 ms) lets the lock lapse on its own if neither callback
    // ever arrives.
    localWakeLock?.acquire(TimeUnit.HOURS.toMillis(4))
    wakeLock = localWakeLock

    // Clears the ambient cache first, then packs the database
    offlineManager.clearAmbientCache(
      object : OfflineManager.FileSourceCallback {
        override fun onSuccess() {
          // Packing runs only after the ambient cache was cleared; if clearing fails, packing is
          // skipped and that error is reported instead.
          offlineManager.packDatabase(object : OfflineManager.FileSourceCallback {
            override fun onSuccess() {
              // A null error in the finished broadcast signals success.
              finishWithError(null)
            }

            override fun onError(message: String) {
              Logger2.logError(
                PackDatabaseService::class.java.name,
                "Map internal error while packing database: $message"
              )

              finishWithError(message)
            }
          })
        }

        override fun onError(message: String) {
          Logger2.logError(
            PackDatabaseService::class.java.name,
            "Map internal error while clearing ambient database cache: $message"
          )

          finishWithError(message)
        }
      }
    )

    return START_NOT_STICKY
  }

  private fun finishWithError(error: String?) {
    broadcastManager.sendBroadcast(Intent(PACK_DATABASE_FINISHED_ACTION).putExtra(PACK_DATABASE_ERROR, error))
    stopPackService()
  }

  private fun stopPackService() {
    wakeLock
      ?.takeIf { it.isHeld }
      ?.release()

    // Removes the ongoing notification. stopSelf then leads to onDestroy, which skips its release
    // because the lock is no longer held.
    stopForeground(true)
    stopSelf()
  }

  companion object {
    const val PACK_DATABASE_STARTED_ACTION = "com.zendelix.offline.PACK_DATABASE_STARTED"

    const val PACK_DATABASE_FINISHED_ACTION = "com.zendelix.offline.PACK_DATABASE_FINISHED"

    const val PACK_DATABASE_ERROR = "pack_database_error"

    const val NOTIFICATION_ID = 900

    private var isRunning = false

    @JvmStatic
    val isPackingActive: Boolean get() = isRunning
  }
}
