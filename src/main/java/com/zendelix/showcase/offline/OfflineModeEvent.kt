package com.zendelix.showcase.offline

import android.content.Context
import dialogs.EventReceiver

/**
 * The map closed (covered by the offline mode screen) and opened again (the screen left), as local
 * broadcasts that the map receives with EventReceiver.filterFor(OfflineModeEvent::class.java).
 */
class OfflineModeEvent private constructor() {

    companion object {
        @JvmStatic
        fun opened(context: Context) = EventReceiver.sendOpened(context, OfflineModeEvent::class.java)

        @JvmStatic
        fun closed(context: Context) = EventReceiver.sendClosed(context, OfflineModeEvent::class.java)
    }
}
