package geo

import android.content.Context
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox

/**
 * The region this app covers: the box of the string app__project_region_bbox (west, south, east,
 * north). Without a box the app covers everywhere.
 */
object ProjectRegion {

    /** The app's region, or null when the app covers everywhere. */
    @JvmStatic
    fun bounds(context: Context): BoundingBox? {
        val values = context.getString(R.string.app__project_region_bbox).split(",")
            .mapNotNull { it.trim().toDoubleOrNull() }
        return if (values.size == 4) BoundingBox.create(values.toDoubleArray()) else null
    }

    /** Whether [point] lies outside the app's region; a missing point or context is not outside. */
    @JvmStatic
    fun isOutside(context: Context?, point: ApiLocation?): Boolean {
        if (context == null || point == null) return false
        val region = bounds(context) ?: return false
        return !region.contains(point)
    }
}
