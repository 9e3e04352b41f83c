package mapdata

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import app.midalor.MidaLorViewModel
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.SegmentSnippetData

/**
 * How the route planner's items are drawn on the map: route points with their letter, routed and
 * straight segments, and the path as the tour was first made.
 */
object MapDataFactory {

    /** The look of one map item: its label, colour, line width (dp) and whether it is dashed. */
    class Style(val label: String?, @ColorInt val color: Int, val width: Float, val dashed: Boolean)

    private val ROUTE = Color.rgb(0xD3, 0x2F, 0x2F)
    private val WAYPOINT = Color.rgb(0x19, 0x76, 0xD2)
    private val ORIGINAL = Color.rgb(0x75, 0x75, 0x75)

    /** A route point: its letter (A, B, …) or, as a waypoint, its title. */
    @JvmStatic
    fun waypoint(context: Context, index: Int, snippet: OoiSnippet): Style {
        val waypointTitle = ((snippet as? OtherSnippet)?.data as? SegmentSnippetData)?.waypointTitle
        return if (waypointTitle != null) Style(waypointTitle, WAYPOINT, 0F, false)
        else Style(MidaLorViewModel.indexLabel(index), ROUTE, 0F, false)
    }

    /** A segment: a straight connection is dashed. */
    @JvmStatic
    fun segment(context: Context, segment: Segment): Style = Style(null, ROUTE, 4F, segment.isDirectConnection)

    /** The path as first made, thin and grey under the plan. */
    @JvmStatic
    fun originalPath(path: GeoJson?): Style = Style(null, ORIGINAL, 2F, false)
}
