package qd

import android.content.Context
import com.mapbox.geojson.Feature
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet

/** The avalanche reports; null loads as an empty list. */
class AvalancheReportList(reports: List<AvalancheReportSnippet>?) {

    val list: List<AvalancheReportSnippet> = reports.orEmpty()

    fun toMapFeatures(context: Context): List<Pair<AvalancheReportSnippet, List<Feature>>> = list.toMapFeatures("avalanche_reports")
}
