@file:JvmName("AddressBuilderKt")

package app.extensions

import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.edit.RoutingEngine
import com.zendelix.sdk.objects.geojson.edit.TourPath
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData

/**
 * The path under the category's routing: with manual routing every segment becomes a straight
 * connection between its ends; with the router the segments keep their lines.
 */
fun withRouting(path: TourPath, category: CategoryTree?): TourPath {
    if (category?.routing?.routingEngine != RoutingEngine.MANUAL) return path
    return path.newBuilder().segments(path.segments.orEmpty().map { segment ->
        val line = segment.main?.joinedCoordinates().orEmpty()
        if (line.size < 2) segment else segment.newBuilder().isDirectConnection(true)
            .main(GeoJson.builder().type("LineString").coordinates(listOf(line.first(), line.last())).build()).build()
    }).build()
}

/** Whether the snippet is an other snippet of the type (a waypoint, a buddy, …). */
fun hasOtherType(snippet: OoiSnippet?, type: OtherSnippetData.Type): Boolean = (snippet as? OtherSnippet)?.data?.type == type

/** The reference to the object that comments, images and questions are related to. */
fun asRelatedOoi(ooi: OoiSnippet): RelatedOoi =
    RelatedOoi.builder().id(ooi.id).title(ooi.title).type(ooi.type).category(ooi.category).build()
