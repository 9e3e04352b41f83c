package geojson

import android.content.Context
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
    }
}
