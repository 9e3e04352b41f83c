package geojson

import android.content.Context
import android.net.Uri
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import java.io.File
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.content.verbose.views.PropertyView

/**
 * The difficulty flag of a snippet card. The SDK's snippet objects carry no difficulty (a tour
 * snippet holds teaser, metrics, stages and labels), so no flag is shown.
 */
class GeoJsonFeatureFactory private constructor(private val snippet: OoiSnippet) {

    /** Shows the snippet's difficulty in the view; false when there is none to show. */
    fun showIn(context: Context, view: PropertyView, showDivider: Boolean): Boolean = false

    companion object {
        @JvmStatic
        fun forSnippet(snippet: OoiSnippet): GeoJsonFeatureFactory = GeoJsonFeatureFactory(snippet)

        /**
         * The preview picture of an offline map: its image URL, where a bare path is a file in the
         * app's files directory; null without an image.
         */
        @JvmStatic
        fun getOfflineMapUri(context: Context, offlineMap: OfflineMap?): Uri? {
            val url = offlineMap?.image?.url?.takeIf { it.isNotBlank() } ?: return null
            val uri = Uri.parse(url)
            return if (uri.scheme != null) uri else Uri.fromFile(File(context.filesDir, url))
        }
    }
}
