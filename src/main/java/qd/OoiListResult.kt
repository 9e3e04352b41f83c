package qd

import android.content.Context
import com.mapbox.geojson.Feature
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** Detailed contents loaded for a map area (audio guides). */
class OoiListResult(val list: List<OoiDetailed>) {

    fun toMapFeatures(context: Context): List<Pair<OoiDetailed, List<Feature>>> = list.toMapFeatures("audioguides")
}
