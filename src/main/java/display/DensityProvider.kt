package display

import android.content.res.Resources
import android.util.DisplayMetrics

/** The screen density class that server images (weather icons, icon fonts) are requested in. */
enum class DensityProvider(private val maxDpi: Int, private val densityName: String) {
    MDPI(DisplayMetrics.DENSITY_MEDIUM, "mdpi"),
    HDPI(DisplayMetrics.DENSITY_HIGH, "hdpi"),
    XHDPI(DisplayMetrics.DENSITY_XHIGH, "xhdpi"),
    XXHDPI(DisplayMetrics.DENSITY_XXHIGH, "xxhdpi"),
    XXXHDPI(Int.MAX_VALUE, "xxxhdpi");

    fun densityString() = densityName

    companion object {
        @JvmField
        val DEFAULT = MDPI

        /** The smallest class that covers the screen's density. */
        @JvmStatic
        fun fromResources(resources: Resources): DensityProvider =
            entries.first { resources.displayMetrics.densityDpi <= it.maxDpi }
    }
}
