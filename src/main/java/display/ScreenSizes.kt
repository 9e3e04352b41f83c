/*
 * Captures width and height in pixels from the context's display metrics when get is called; the
 * instance keeps those values afterwards.
 */
package display

import android.content.Context

/** The size of the device's screen in pixels. */
class ScreenSizes private constructor(private val widthPixels: Int, private val heightPixels: Int) {

    fun width(): Int = widthPixels

    fun height(): Int = heightPixels

    companion object {
        @JvmStatic
        fun get(context: Context): ScreenSizes {
            val metrics = context.resources.displayMetrics
            return ScreenSizes(metrics.widthPixels, metrics.heightPixels)
        }
    }
}
