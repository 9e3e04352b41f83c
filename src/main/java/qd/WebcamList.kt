package qd

import android.content.Context
import com.mapbox.geojson.Feature
import com.zendelix.sdk.objects.ooi.snippet.WebcamSnippet

/** Webcams loaded for a map area. */
class WebcamList(val list: List<WebcamSnippet>) {

    fun toMapFeatures(context: Context): List<Pair<WebcamSnippet, List<Feature>>> = list.toMapFeatures("webcams")
}
