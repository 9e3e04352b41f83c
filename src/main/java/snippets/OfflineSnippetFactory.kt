package snippets

import android.content.Context
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.LocationSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.WaypointSnippetData
import com.zendelix.sdk.objects.ooi.Waypoint
import java.util.Locale

/**
 * Builds the snippets that stand for things with no content of their own on the map and in lists:
 * a saved offline map, a picked location, a buddy's beacon, the waypoints of a route.
 */
object OfflineSnippetFactory {

    /** The offline map with the map region downloaded for it on this device (null: none here). */
    @JvmStatic
    fun createSnippet(context: Context, offlineMap: OfflineMap, region: Pair<OfflineRegion, Set<String>>?): OoiSnippet? {
        val id = offlineMap.id ?: return null
        val data = OfflineMapSnippetData.builder()
            .offlineMap(offlineMap)
            .localOfflineMapId(region?.first?.id?.toString())
            .build()
        return OtherSnippet.builder(data.type).data(data)
            .id(id)
            .type(OoiType.OTHER)
            .title(offlineMap.title ?: context.getString(R.string.offline_map))
            .point(offlineMap.boundingBoxes.firstOrNull()?.center)
            .build()
    }

    /** A picked location, titled by its coordinates. */
    @JvmStatic
    fun create(context: Context, location: ApiLocation): OoiSnippet {
        val data = LocationSnippetData.builder().isOwnPosition(false).build()
        val title = String.format(Locale.US, "%.5f, %.5f", location.latitude, location.longitude)
        return OtherSnippet.builder(data.type).data(data)
            .id("location:$title")
            .type(OoiType.OTHER)
            .title(context.getString(R.string.map_selected_location, title))
            .point(location)
            .build()
    }

    /** The buddy's beacon at the position of its latest message. */
    @JvmStatic
    fun create(buddyBeacon: BuddyBeacon): OoiSnippet {
        val data = BuddyBeaconSnippetData.builder().buddyBeacon(buddyBeacon).build()
        return OtherSnippet.builder(data.type).data(data)
            .id(buddyBeacon.id)
            .type(OoiType.OTHER)
            .title(buddyBeacon.message?.buddy?.title)
            .point(buddyBeacon.message?.point)
            .build()
    }

    /** One snippet per waypoint that has a point, in the route's order. */
    @JvmStatic
    fun fromWaypoints(context: Context, waypoints: List<Waypoint>?): List<OoiSnippet> =
        waypoints.orEmpty().filter { it.point != null }.mapIndexed { index, waypoint ->
            val data = WaypointSnippetData.builder().waypoint(waypoint).build()
            OtherSnippet.builder(data.type).data(data)
                .id("waypoint:$index")
                .type(OoiType.OTHER)
                .title(waypoint.title ?: context.getString(R.string.waypoint_number, index + 1))
                .point(waypoint.point)
                .build()
        }
}
