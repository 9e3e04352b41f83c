package qd

import android.content.Context
import com.mapbox.geojson.Feature
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** Tours recommended along a selected tour (null loads as none). */
class OoiDetailedGroup(oois: List<OoiDetailed>? = null) {

    val list: List<OoiDetailed> = oois.orEmpty()

    /** The kinds of relation the nearby tours are asked for; [category] is the query's category. */
    enum class GroupKind(val category: String) {
        WAYPOINTS("relatedPois"),
        REST_STOPS("restStops"),
        TIPS("tips"),
        RECOMMENDATIONS("recommends"),
    }

    fun toMapFeatures(context: Context): List<Pair<OoiDetailed, List<Feature>>> = list.toMapFeatures("recommended")
}
