package qd

import android.content.Context
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.zendelix.sdk.CommunityResultCompat
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import util.SnippetConverter

/**
 * The buddies' beacons (null loads as none) with the earlier positions of those that share them.
 */
class BuddyBeaconList(
    beacons: List<BuddyBeacon>?,
    history: CommunityResultCompat<List<BuddyBeaconMessage>>? = null,
) {

    val list: List<BuddyBeacon> = beacons.orEmpty()
    val history: List<BuddyBeaconMessage> = history?.data.orEmpty()

    /**
     * Each beacon as the buddy's snippet (as [SnippetConverter.fromBuddyBeacon] makes it, which a tap
     * on the map selects): its latest position, and the line through its earlier ones in time order.
     */
    fun toMapFeatures(context: Context): List<Pair<OoiSnippet, List<Feature>>> = list.map { beacon ->
        val message = beacon.message
        val buddyId = message?.buddy?.id
        val snippet = SnippetConverter.fromBuddyBeacon(beacon)
        val features = mutableListOf<Feature>()
        message?.point?.let { point ->
            val json = JsonObject().apply {
                addProperty("id", snippet.id)
                addProperty("layer", "buddy_beacons")
            }
            features += Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude), json, snippet.id)
        }
        val trail = history.filter { it.buddy?.id == buddyId && it.point != null }.sortedBy { it.messageDateTime }
            .map { Point.fromLngLat(it.point.longitude, it.point.latitude) }
        if (buddyId != null && trail.size > 1) {
            val json = JsonObject().apply {
                addProperty("id", snippet.id)
                addProperty("layer", "buddy_beacon_history")
            }
            features += Feature.fromGeometry(LineString.fromLngLats(trail), json, "${snippet.id}-history")
        }
        snippet to features
    }
}
