package deeplink

import android.content.Context
import java.io.File

/**
 * Weather icons that are drawn into the app's cache. [prepare] empties that cache (when a user
 * signs out), so the next forecast draws its icons again.
 */
object WeatherIconRenderer {

    private const val DIRECTORY = "weather_icons"


    @JvmStatic
    fun prepare(context: Context?) {
        context ?: return
        File(context.cacheDir, DIRECTORY).deleteRecursively()
    }
}
