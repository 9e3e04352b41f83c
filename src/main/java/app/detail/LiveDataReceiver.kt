/*
 * Passes each broadcast that has an action to the wrapped SyncLiveData, unless it matches an entry
 * in pendingIntents. A matching entry is removed and that broadcast is dropped, so each entry
 * holds back one delivery.
 */
package app.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger2

class LiveDataReceiver(val liveData: SyncLiveData<*>) : BroadcastReceiver() {
    /**
     * Intents whose next matching broadcast is swallowed instead of being forwarded to the live data
     */
    val pendingIntents: MutableSet<Intent> = HashSet()

    /**
     * Consumes the pending intent if present
     */
    fun consumePendingIntent(value: Intent, removeOnResult: Boolean): Boolean {
        val iterator = pendingIntents.iterator()
        while (iterator.hasNext()) {
            // filterEquals compares action, data, type, class and categories but not extras. A
            // pending entry therefore matches broadcasts that differ only in extras.
            if (value.filterEquals(iterator.next())) {
                if (removeOnResult) {
                    iterator.remove()
                }
                return true
            }
        }
        return false
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == null) return
        Logger2.log(
            LiveDataReceiver::class.java.name,
            "Received liveDataChanged action: " + intent.action + ", data: " + intent.dataString
        )
        if (!consumePendingIntent(intent, true)) {
            liveData.onBroadcast(intent)
        }
    }
}
