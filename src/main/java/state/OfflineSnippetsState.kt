package state

import app.offline.OfflineMapsIndex
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.zendelix.sdk.api.sync.OfflineMapsRepository
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OfflineMapSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.project.map.MapRoyalty

/**
 * What is offline on this device: the base maps the user may download ([maps]), one snippet per
 * saved offline map (its map region is downloaded here when the snippet data has a local id) and
 * the ids of the saved maps and of the contents they were saved for.
 */
class OfflineSnippetsState(
    val maps: List<OfflineMapsIndex>,
    val ooiSnippets: List<OoiSnippet>,
    val offlineIdCollection: OfflineMapsRepository.OfflineIdCollection,
) {

    /** One saved offline map for the map's filter list. */
    class Item(val snippet: OoiSnippet, val isDownloaded: Boolean)

    private val mapData: List<Pair<OoiSnippet, OfflineMapSnippetData>>
        get() = ooiSnippets.mapNotNull { snippet ->
            ((snippet as? OtherSnippet)?.data as? OfflineMapSnippetData)?.let { snippet to it }
        }

    private fun OfflineMapSnippetData.isDownloaded() = localOfflineMapId != null

    fun items(): List<Item> = mapData.map { (snippet, data) -> Item(snippet, data.isDownloaded()) }

    /**
     * The downloaded offline maps of the base map that loads this tile URL template, that overlap
     * the bounding box.
     */
    fun snippetsFor(templateUrl: String, boundingBox: BoundingBox): List<OoiSnippet> {
        val mapNames = maps.filter { templateUrl in it.sources }.flatMap { listOfNotNull(it.map.title, it.map.id) }
        return mapData.filter { (_, data) ->
            data.isDownloaded() && data.offlineMap?.mapConfig?.name in mapNames &&
                data.offlineMap.boundingBoxes.orEmpty().any { it.intersect(boundingBox) != null }
        }.map { it.first }
    }

    /** The royalties of the base map that loads this tile URL template. */
    fun royaltiesFor(templateUrl: String): List<MapRoyalty> =
        maps.filter { templateUrl in it.sources }.flatMap { it.map.royalties }.distinctBy { it.id }

    /** Whether the id is a saved offline map or a content an offline map was saved for. */
    fun contains(ooiId: String): Boolean =
        ooiId in offlineIdCollection.offlineMapIds || ooiId in offlineIdCollection.ooiIds

    /** The title of the offline map saved for this content. */
    fun regionName(ooiId: String): String? =
        mapData.firstOrNull { (_, data) -> data.offlineMap?.relatedObject?.id == ooiId }?.second?.offlineMap?.title

    fun countMaps(onlyDownloaded: Boolean): Int = mapData.count { (_, data) -> !onlyDownloaded || data.isDownloaded() }

    /** Offline maps and the contents saved with them, which a sign-out would leave behind. */
    fun countLocalContent(onlyDownloaded: Boolean): Int =
        countMaps(onlyDownloaded) + offlineIdCollection.ooiIds.size

    /** Each downloaded offline map with the outlines of its areas. */
    fun toMapFeatures(): List<Pair<OoiSnippet, List<Feature>>> =
        mapData.filter { (_, data) -> data.isDownloaded() }.map { (snippet, data) ->
            snippet to data.offlineMap?.boundingBoxes.orEmpty().map { box ->
                val sw = box.southWest
                val ne = box.northEast
                val ring = listOf(
                    Point.fromLngLat(sw.longitude, sw.latitude), Point.fromLngLat(ne.longitude, sw.latitude),
                    Point.fromLngLat(ne.longitude, ne.latitude), Point.fromLngLat(sw.longitude, ne.latitude),
                    Point.fromLngLat(sw.longitude, sw.latitude),
                )
                Feature.fromGeometry(Polygon.fromLngLats(listOf(ring)), null, snippet.id)
            }
        }
}
