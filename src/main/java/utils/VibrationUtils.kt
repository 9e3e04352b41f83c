/*
 * Gives a short vibration through the system Vibrator service and returns quietly when there is no
 * context, no such service or no vibrator hardware.
 */
package utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat

/** A short vibration as feedback for a long press on the map. */
object VibrationUtils {

    private const val DURATION_MS = 50L

    @JvmStatic
    fun vibrate(context: Context?) {
        val vibrator = context?.let { ContextCompat.getSystemService(it, Vibrator::class.java) } ?: return
        if (!vibrator.hasVibrator()) {
            return
        }
        // VibrationEffect exists only from API 26; older devices take the deprecated call with the
        // same 50 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(DURATION_MS)
        }
    }
}
