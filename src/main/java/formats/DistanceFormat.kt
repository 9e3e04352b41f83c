package formats

import android.content.Context
import app.extensions.toApiLocation
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import formatting.OoiFormatter
import location.LastLocationProvider

/**
 * The distance to a snippet as the user reads it: from [from], or from the device's last known
 * location when none is given; empty when neither is known.
 */
object DistanceFormat {

    @JvmStatic
    fun format(context: Context?, from: ApiLocation?, snippet: OoiSnippet): String {
        context ?: return ""
        val start = from ?: LastLocationProvider.getLastLocation(context)?.toApiLocation() ?: return ""
        val point = snippet.point ?: return ""
        return OoiFormatter.create(context).unitFormatter().formatDistance(start.distanceTo(point))
    }
}
