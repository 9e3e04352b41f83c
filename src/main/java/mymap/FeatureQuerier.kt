package mymap

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.transform
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** Finds the features of the given layers (all layers when none) that the map shows at a point. */
class FeatureQuerier(private vararg val layerIds: String) {

    /** A feature with the snippet of the content it stands for. */
    class SnippetFeature(val snippet: OoiSnippet?, val feature: Feature)

    /** The features found at a point, topmost first. */
    class Result(val features: List<Feature>) {

        val isEmpty: Boolean get() = features.isEmpty()

        /** Loads the snippet of the first feature's content id. */
        fun snippetRequest(context: Context): BaseRequest<SnippetFeature> {
            val feature = features.first()
            val id = feature.getStringProperty(FeatureConverter.PROPERTY_ID) ?: feature.id()
            return OAX(context).contents().loadOoiSnippets(listOfNotNull(id)).transform { SnippetFeature(it.firstOrNull(), feature) }
        }
    }

    /** [topmostOnly] keeps only the first feature; [withIdOnly] keeps only features of a content. */
    fun queryFeatures(map: MapboxMap, point: LatLng, topmostOnly: Boolean, withIdOnly: Boolean): Result {
        var features = map.queryRenderedFeatures(map.projection.toScreenLocation(point), *layerIds)
        if (withIdOnly) {
            features = features.filter { it.hasProperty(FeatureConverter.PROPERTY_ID) || it.id() != null }
        }
        if (topmostOnly) {
            features = features.take(1)
        }
        return Result(features)
    }
}
