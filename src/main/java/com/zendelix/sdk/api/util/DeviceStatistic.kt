/*
 * Collects a fixed set of device facts as display strings, keyed by the enum constants.
 * getAllStatistics reads the display metrics, the activity service's memory info and the file
 * system stats of the app's files directory once each. It then fills an insertion-ordered map, so
 * a caller iterating it sees the entries in constant order.
 */
package com.zendelix.sdk.api.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.StatFs
import java.util.Locale

/** What the developer settings tell about the device, each with its description. */
enum class DeviceStatistic(val description: String) {
    MANUFACTURER("Manufacturer"),
    MODEL("Model"),
    ANDROID_VERSION("Android version"),
    API_LEVEL("API level"),
    LOCALE("Locale"),
    SCREEN("Screen (px, dpi)"),
    MEMORY("Memory free / total (MB)"),
    STORAGE("Storage free / total (MB)");

    companion object {
        /**
         * Bytes per mebibyte. Memory and storage are divided by it in whole numbers, so 1,572,864
         * bytes shows as 1 and anything under 1,048,576 bytes as 0.
         */
        private const val MB = 1024L * 1024

        /** Every statistic with its value for this device, in declaration order. */
        @JvmStatic
        fun getAllStatistics(context: Context): Map<DeviceStatistic, String> {
            val metrics = context.resources.displayMetrics
            val memory = ActivityManager.MemoryInfo().also {
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
            }
            val storage = StatFs(context.filesDir.path)
            return linkedMapOf(
                MANUFACTURER to Build.MANUFACTURER,
                MODEL to Build.MODEL,
                ANDROID_VERSION to Build.VERSION.RELEASE,
                API_LEVEL to Build.VERSION.SDK_INT.toString(),
                LOCALE to Locale.getDefault().toLanguageTag(),
                SCREEN to "${metrics.widthPixels} x ${metrics.heightPixels}, ${metrics.densityDpi}",
                MEMORY to "${memory.availMem / MB} / ${memory.totalMem / MB}",
                STORAGE to "${storage.availableBytes / MB} / ${storage.totalBytes / MB}",
            )
        }
    }
}
