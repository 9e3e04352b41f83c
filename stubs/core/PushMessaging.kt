// Stand-in for the app's push messaging (a push service such as Firebase Cloud Messaging is not
// served here): there is no push service on this device, so push is unsupported and no token exists.
package core

import android.content.Context
import util.SingletonHolder

class PushMessaging private constructor(context: Context) {

    fun interface TokenListener {
        fun onToken(token: String?)
    }

    /** Hands over the device's push token: none without a push service. */
    fun fetchToken(listener: TokenListener) = listener.onToken(null)

    companion object {
        @JvmField
        val holder = object : SingletonHolder<PushMessaging, Context>(::PushMessaging) {}

        @JvmStatic
        fun isSupported(context: Context): Boolean = false
    }
}
