package mymap;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map area that shows a content: the box of a tour's or track's path, else the box around its
 * point (a box without span).
 */
public final class BoundingBoxFactory {

    private BoundingBoxFactory() {
    }

    /** Tours and tracks have a path whose box only their details carry. */
    public static boolean hasBoundingBox(OoiSnippet snippet) {
        return snippet != null && (snippet.getType() == OoiType.TOUR || snippet.getType() == OoiType.TRACK);
    }

    /** The tour's box, or null when it has neither a box nor a point. */
    public static BoundingBox create(Tour tour) {
        return fromOoi(tour);
    }

    public static BoundingBox fromOoi(OoiDetailed ooi) {
        BoundingBox box = null;
        if (ooi instanceof Tour) {
            box = ((Tour) ooi).getBbox();
        } else if (ooi instanceof Track) {
            box = ((Track) ooi).getBbox();
        }
        if (box != null || ooi == null || ooi.getPoint() == null) {
            return box;
        }
        return fromPoints(Collections.singletonList(ooi.getPoint()));
    }

    /** The box around the points of the snippets; null when none has a point. */
    public static BoundingBox fromSnippets(List<? extends OoiSnippet> snippets) {
        List<ApiLocation> points = new ArrayList<>();
        for (OoiSnippet snippet : snippets) {
            if (snippet.getPoint() != null) {
                points.add(snippet.getPoint());
            }
        }
        return points.isEmpty() ? null : fromPoints(points);
    }

    private static BoundingBox fromPoints(List<ApiLocation> points) {
        return BoundingBox.builder().points(points).build();
    }
}
