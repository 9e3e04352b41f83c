package healthconnect

import android.content.Context
import android.content.pm.PackageManager
import com.zendelix.sdk.objects.ooi.verbose.Track
import util.SingletonHolder

/**
 * STAND-IN for the Health Connect link (the device's health data store can't be had here): it is
 * available only where the Health Connect app is installed, remembers whether the user declined to
 * connect, and keeps the tracks handed to it for export until Health Connect takes them.
 */
class CacheManager private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("health_connect", Context.MODE_PRIVATE)

    /** The connect prompt is offered until the user declines it. */
    fun shouldShowPrompt(): Boolean = !preferences.getBoolean(KEY_DECLINED, false)

    fun declinePrompt() {
        preferences.edit().putBoolean(KEY_DECLINED, true).apply()
    }

    /** Queues the track for export to Health Connect. */
    fun exportTrack(track: Track, context: Context) {
        val ids = preferences.getStringSet(KEY_EXPORTS, emptySet()).orEmpty() + track.id
        preferences.edit().putStringSet(KEY_EXPORTS, ids).apply()
    }

    companion object : SingletonHolder<CacheManager, Context>({ CacheManager(it.applicationContext) }) {
        private const val KEY_DECLINED = "prompt_declined"
        private const val KEY_EXPORTS = "pending_exports"
        private const val HEALTH_CONNECT_PACKAGE = "com.google.android.apps.healthdata"

        @JvmStatic
        fun isAvailable(context: Context): Boolean = try {
            context.packageManager.getPackageInfo(HEALTH_CONNECT_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
