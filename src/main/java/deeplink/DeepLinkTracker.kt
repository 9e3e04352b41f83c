package deeplink

import android.app.Application
import logging.Logger2

/**
 * Deep-link attribution events (sign-ups from a campaign link). No attribution service is
 * connected: while enabled, each event goes to the app log.
 */
object DeepLinkTracker {
    private var enabled = false
    private var started = false

    @JvmStatic
    fun initialize(application: Application) {
        started = true
    }

    @JvmStatic
    fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    @JvmStatic
    fun trackSignUp(signUpMethod: String) {
        if (started && enabled) Logger2.log("DeepLinkTracker", "sign-up: $signUpMethod")
    }
}
