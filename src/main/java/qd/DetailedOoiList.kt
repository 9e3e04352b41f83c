package qd

import android.content.Context
import com.mapbox.geojson.Feature
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** Contents near a selected one (null loads as none). */
class DetailedOoiList(oois: List<OoiDetailed>? = null) {

    val list: List<OoiDetailed> = oois.orEmpty()

    fun toMapFeatures(context: Context): List<Pair<OoiDetailed, List<Feature>>> = list.toMapFeatures("nearby")
}
