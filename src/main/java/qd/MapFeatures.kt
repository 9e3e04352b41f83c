package qd

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The map feature of a content: a point at its position with its id, type and the map layer
 * ([layer]) as properties; none for a content without a position.
 */
internal fun OoiSnippet.pointFeatures(layer: String, properties: JsonObject.() -> Unit = {}): List<Feature> {
    val point = point ?: return emptyList()
    val json = JsonObject().apply {
        addProperty("id", id)
        addProperty("type", type?.name)
        addProperty("layer", layer)
        properties()
    }
    return listOf(Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude), json, id))
}

/** Each content with its features. */
internal fun <T : OoiSnippet> List<T>.toMapFeatures(layer: String): List<Pair<T, List<Feature>>> =
    map { it to it.pointFeatures(layer) }
