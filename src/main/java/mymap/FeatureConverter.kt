package mymap

import android.content.Context
import com.google.gson.JsonPrimitive
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** Turns snippets into the map features that carry them (point, id, title, type, marker image). */
object FeatureConverter {

    const val PROPERTY_ID = "id"
    const val PROPERTY_TITLE = "title"
    const val PROPERTY_TYPE = "type"

    /** The snippet's point feature; [markerImage] names the style image of its marker (null: none). */
    @JvmStatic
    fun createOoiSnippetFeatureType(context: Context, markerImage: String?, snippet: OoiSnippet): Feature? {
        val point = snippet.point ?: return null
        val feature = Feature.fromGeometry(Point.fromLngLat(point.longitude, point.latitude), null, snippet.id)
        feature.addProperty(PROPERTY_ID, JsonPrimitive(snippet.id))
        snippet.title?.let { feature.addProperty(PROPERTY_TITLE, JsonPrimitive(it)) }
        snippet.type?.let { feature.addProperty(PROPERTY_TYPE, JsonPrimitive(it.mRawValue)) }
        markerImage?.let { feature.addProperty(MARKER_IMAGE, JsonPrimitive(it)) }
        return feature
    }

    private const val MARKER_IMAGE = "marker-symbol"
}
