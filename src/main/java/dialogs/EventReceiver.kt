package dialogs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Receives the local broadcasts that a screen or dialog sends when it opens or closes. The
 * action names the sender's class, so a receiver registers with [filterFor] of that class.
 */
abstract class EventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra(EXTRA_EVENT)) {
            EVENT_OPENED -> onOpened()
            EVENT_CLOSED -> onClosed()
        }
    }

    open fun onOpened() {}

    open fun onClosed() {}

    companion object {
        private const val EXTRA_EVENT = "event"
        private const val EVENT_OPENED = "opened"
        private const val EVENT_CLOSED = "closed"

        private fun actionFor(sender: Class<*>) = sender.name + ".EVENT"

        @JvmStatic
        fun filterFor(sender: Class<*>) = IntentFilter(actionFor(sender))

        @JvmStatic
        fun sendOpened(context: Context, sender: Class<*>) {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(actionFor(sender)).putExtra(EXTRA_EVENT, EVENT_OPENED))
        }

        @JvmStatic
        fun sendClosed(context: Context, sender: Class<*>) {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(actionFor(sender)).putExtra(EXTRA_EVENT, EVENT_CLOSED))
        }
    }
}
