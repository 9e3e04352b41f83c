package qd

import android.content.Context
import com.mapbox.geojson.Feature
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * Contents loaded for a map area at a zoom level; at most [pageLimit] of them are drawn.
 */
class OoiListState(val list: List<OoiSnippet>, val zoom: Int, val pageLimit: Int) {

    fun toMapFeatures(context: Context): List<Pair<OoiSnippet, List<Feature>>> = list.take(pageLimit).toMapFeatures("alerts")
}
