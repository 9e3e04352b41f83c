package telemetry

import android.content.Context
import com.zendelix.sdk.OA

/**
 * The app's own start statistics, kept on the device: the number of starts and the time of the
 * first and the last one, written to the SDK's log. Nothing is sent anywhere.
 */
object Telemetry {

    private const val PREFERENCES = "telemetry"

    @JvmStatic
    fun start(context: Context) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val starts = preferences.getInt("starts", 0) + 1
        preferences.edit()
            .putInt("starts", starts)
            .putLong("first_start", preferences.getLong("first_start", now))
            .putLong("last_start", now)
            .apply()
        OA.sharedConfiguration?.logger?.d("Telemetry", "app start $starts")
    }
}
