package mymap

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import mapsource.FeatureSource

/**
 * Everything the map draws besides its base map: one layer of features per kind of content,
 * plus My Map and recent tracks from [myMapTileProvider]. The layers are edited in
 * [currentContent] (from any thread); [Content.publish] marks them changed and [update] makes the
 * edited layers the drawn ones.
 */
class MapContent internal constructor(private val myMapTileProvider: MyMapTileProvider) : FeatureSource {

    enum class Layer { ALERTS, AUDIO_GUIDES, AVALANCHE_REPORTS, BUDDY_BEACONS, IMAGES, INTERACTIVE_ELEMENTS, NEARBY, OFFLINE_MAPS, RECOMMENDED, WEBCAMS }

    /** The layers being edited: per layer, each item with its features. */
    inner class Content internal constructor() {
        internal val layers = Layer.values().associateWith { LinkedHashMap<Any, List<Feature>>() }

        private fun add(layer: Layer, item: Any, features: List<Feature>) = synchronized(this) { layers.getValue(layer)[item] = features }

        private fun clear(layer: Layer) = synchronized(this) { layers.getValue(layer).clear() }

        fun addAlert(item: Any, features: List<Feature>) = add(Layer.ALERTS, item, features)
        fun clearAlerts() = clear(Layer.ALERTS)
        fun addAudioGuide(item: Any, features: List<Feature>) = add(Layer.AUDIO_GUIDES, item, features)
        fun clearAudioGuides() = clear(Layer.AUDIO_GUIDES)
        fun addAvalancheReport(item: Any, features: List<Feature>) = add(Layer.AVALANCHE_REPORTS, item, features)
        fun clearAvalancheReports() = clear(Layer.AVALANCHE_REPORTS)
        fun addBuddyBeacon(item: Any, features: List<Feature>) = add(Layer.BUDDY_BEACONS, item, features)
        fun clearBuddyBeacons() = clear(Layer.BUDDY_BEACONS)
        fun addImage(item: Any, features: List<Feature>) = add(Layer.IMAGES, item, features)
        fun clearImages() = clear(Layer.IMAGES)
        fun addInteractiveElement(item: Any, features: List<Feature>) = add(Layer.INTERACTIVE_ELEMENTS, item, features)
        fun clearInteractiveElements() = clear(Layer.INTERACTIVE_ELEMENTS)
        fun addNearby(item: Any, features: List<Feature>) = add(Layer.NEARBY, item, features)
        fun clearNearby() = clear(Layer.NEARBY)
        fun addOfflineMap(item: Any, features: List<Feature>) = add(Layer.OFFLINE_MAPS, item, features)
        fun clearOfflineMaps() = clear(Layer.OFFLINE_MAPS)
        fun addRecommended(item: Any, features: List<Feature>) = add(Layer.RECOMMENDED, item, features)
        fun clearRecommended() = clear(Layer.RECOMMENDED)
        fun addWebcam(item: Any, features: List<Feature>) = add(Layer.WEBCAMS, item, features)
        fun clearWebcams() = clear(Layer.WEBCAMS)

        /** Marks the edited layers as changed; the next [update] draws them. */
        fun publish(context: Context, reason: String) {
            synchronized(this@MapContent) { pendingChanges = true }
        }
    }

    private val content = Content()
    private var pendingChanges = false

    @Volatile
    private var drawn: Map<Layer, List<Feature>> = emptyMap()

    /** The drawn buddies' snippets (no content objects the server could load) by their features' ids. */
    @Volatile
    private var drawnBuddies: Map<String, OoiSnippet> = emptyMap()

    fun currentContent(): Content = content

    /** Takes the edited layers as the drawn ones. */
    fun update(context: Context) {
        synchronized(this) { pendingChanges = false }
        drawn = synchronized(content) { content.layers.mapValues { (_, items) -> items.values.flatten() } }
        drawnBuddies = synchronized(content) {
            content.layers.getValue(Layer.BUDDY_BEACONS).entries.filter { it.key is OoiSnippet }
                .flatMap { (item, features) -> features.mapNotNull { feature -> feature.id()?.let { it to item as OoiSnippet } } }.toMap()
        }
    }

    /** The buddy's snippet that a drawn feature stands for (a tap selects it as it is); null for a content's feature. */
    fun buddySnippetOf(feature: Feature): OoiSnippet? = feature.id()?.let { drawnBuddies[it] }

    /** Some layer was published after the last [update] started. */
    fun hasPendingChanges(): Boolean = synchronized(this) { pendingChanges }

    /** The drawn features of one layer. */
    fun features(layer: Layer): List<Feature> = drawn[layer].orEmpty()

    /**
     * The drawn features of every layer inside the box (a feature other than a point is always
     * included), then My Map's and the recent tracks' for the zoom level. The interactive elements
     * are left to their own layer, which shows only the layer filter's category (qd.OverlayContent).
     */
    override fun getFeatures(boundingBox: LatLngBounds, zoomLevel: Int): FeatureCollection {
        val inside = drawn.filterKeys { it != Layer.INTERACTIVE_ELEMENTS }.values.flatten().filter { feature ->
            val point = feature.geometry() as? Point ?: return@filter true
            boundingBox.contains(LatLng(point.latitude(), point.longitude()))
        }
        val myMap = myMapTileProvider.getFeatures(boundingBox, zoomLevel)?.features().orEmpty()
        return FeatureCollection.fromFeatures(inside + myMap)
    }
}
