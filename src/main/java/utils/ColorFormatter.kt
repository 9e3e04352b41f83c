package utils

import android.graphics.Color
import kotlin.math.roundToInt

/** Colours as the API writes them ("#RRGGBB", "RRGGBB", "#AARRGGBB") and small colour changes. */
object ColorFormatter {

    /** The colour written in [color], or [defaultColor] when it is missing or unreadable. */
    @JvmStatic
    @JvmOverloads
    fun parseColor(color: String?, defaultColor: Int = Color.TRANSPARENT): Int {
        val text = color?.trim()?.removePrefix("#") ?: return defaultColor
        if (text.length != 6 && text.length != 8) return defaultColor
        return try {
            Color.parseColor("#$text")
        } catch (_: IllegalArgumentException) {
            defaultColor
        }
    }

    /** "#RRGGBB" of an opaque colour, "#AARRGGBB" otherwise. */
    @JvmStatic
    fun formatColor(color: Int): String =
        if (Color.alpha(color) == 255) String.format("#%06X", color and 0xFFFFFF) else String.format("#%08X", color)

    @JvmStatic
    fun invert(color: Int): Int =
        Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color))

    /** The colour at 60 % opacity, e.g. for unselected tab texts. */
    @JvmStatic
    fun dimmed(color: Int): Int = withAlpha((Color.alpha(color) * 0.6f).roundToInt(), color)

    /** The colour with its brightness lowered by a fifth, e.g. for a status bar under an app bar. */
    @JvmStatic
    fun darken(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f
        return Color.HSVToColor(Color.alpha(color), hsv)
    }

    @JvmStatic
    fun withAlpha(alpha: Int, color: Int): Int = (color and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)
}
