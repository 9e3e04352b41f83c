package util

import android.content.Context
import app.midalor.MidaLorViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData
import com.zendelix.sdk.objects.ooi.snippet.SegmentPointSnippetData

/**
 * Snippets that the route planner makes for points that are no content objects.
 */
object SnippetFactory {

    /** The point of a segment that was tapped: it keeps the segment's id and the tap's tolerance. */
    @JvmStatic
    fun segmentPointSnippet(context: Context, match: MidaLorViewModel.SegmentMatch): OtherSnippet =
        OtherSnippet.builder(OtherSnippetData.Type.SEGMENT_POINT)
            .data(SegmentPointSnippetData.builder().segmentId(match.segment().id).tolerance(match.tolerance()).build())
            .id("segment_point_" + match.segment().id)
            .type(OoiType.OTHER)
            .point(match.point())
            .title(context.getString(R.string.midalor_segment_point))
            .build()
}
