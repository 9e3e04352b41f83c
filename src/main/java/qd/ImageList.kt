package qd

import android.content.Context
import com.mapbox.geojson.Feature
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet

/** Images loaded for a map area. */
class ImageList(val list: List<ImageSnippet>) {

    fun toMapFeatures(context: Context): List<Pair<ImageSnippet, List<Feature>>> = list.toMapFeatures("images")
}
