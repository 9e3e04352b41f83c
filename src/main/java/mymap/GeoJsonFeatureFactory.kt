package mymap

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.BoundingBox

/**
 * Turns the features of a stored track or My Map content into the My Map layer's features: the
 * geometry with the content's id and stroke colour, for the tile [boundingBox].
 */
class GeoJsonFeatureFactory(private val boundingBox: BoundingBox) {

    fun create(feature: Feature, id: String, strokeColor: String?): Any? {
        val geometry = feature.geometry() ?: return null
        val properties = JsonObject().apply {
            addProperty("id", id)
            strokeColor?.let { addProperty("stroke", it) }
        }
        return Feature.fromGeometry(geometry, properties, id)
    }
}
