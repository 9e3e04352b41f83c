package qd

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.PropertyValue
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.zendelix.navigation.R
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.project.map.BaseMapOverlay

/**
 * The interactive elements of the active activity overlay in the map area (none without an
 * overlay), and the filter the map offers over their categories.
 */
class OverlayContent(
    val overlay: BaseMapOverlay? = null,
    result: Pair<IdListAnswer, List<OoiSnippet>>? = null,
) {

    val snippets: List<OoiSnippet> = result?.second.orEmpty()

    /** One category of the elements; a null category id shows all of them. */
    data class OverlayItem(val label: String, val categoryId: String?, val color: Int, val iconRes: Int)

    class OverlayGroup(val iconRes: Int, val items: List<OverlayItem>, val defaultIndex: Int)

    /** "All" first, then one item per category of the elements; null without elements. */
    val group: OverlayGroup?
        get() {
            if (snippets.isEmpty()) return null
            val categories = snippets.mapNotNull { it.category }.distinctBy { it.id }
            val items = listOf(OverlayItem(overlay?.name?.mRawValue.orEmpty(), null, ITEM_COLOR, R.drawable.ic_list_48dp)) +
                categories.mapIndexed { i, it -> OverlayItem(it.title.orEmpty(), it.id, ITEM_COLOR, CATEGORY_ICONS[i % CATEGORY_ICONS.size]) }
            return OverlayGroup(R.drawable.ic_list_48dp, items, 0)
        }

    fun toMapFeatures(): List<Pair<OoiSnippet, List<Feature>>> = snippets.toMapFeatures("interactive_elements")

    /**
     * Shows the elements of the selected category (all without one) in the style's
     * interactive-elements source and layer, the only one that draws them (and answers a tap on
     * them), each labelled with its title; the selected element carries "selected": true.
     */
    fun applyTo(map: MapboxMap, style: Style, selectedItem: OverlayItem?, selectedSnippetId: String?) {
        val features = snippets.filter { selectedItem?.categoryId == null || it.category?.id == selectedItem.categoryId }
            .flatMap { snippet -> snippet.pointFeatures("interactive_elements") { addProperty("selected", snippet.id == selectedSnippetId); addProperty("title", snippet.title) } }
        val collection = FeatureCollection.fromFeatures(features)
        val source = style.getSource(SOURCE_ID) as? GeoJsonSource
        if (source == null) {
            style.addSource(GeoJsonSource(SOURCE_ID, collection))
        } else {
            source.setGeoJson(collection)
        }
        if (style.getLayer(LAYER_ID) == null) {
            style.addLayer(SymbolLayer(LAYER_ID, SOURCE_ID).apply { setProperties(PropertyValue("icon-allow-overlap", true), PropertyValue("text-field", "{title}")) })
        }
    }

    companion object {
        private const val SOURCE_ID = "interactive-elements"
        const val LAYER_ID = "interactive-elements-layer"
        private const val ITEM_COLOR = 0xFFE0782A.toInt()
        /** Placeholder icons, one colour per category in turn. */
        private val CATEGORY_ICONS = listOf(R.drawable.ic_circle_green, R.drawable.ic_circle_red, R.drawable.ic_circle_blue,
            R.drawable.ic_circle_amber, R.drawable.ic_circle_purple, R.drawable.ic_circle_grey)
    }
}
