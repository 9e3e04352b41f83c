/*
 * Measures a bounding box by the longer of its two sides, each found as a distance between two
 * points built from the box's corner coordinates.
 */
package geo;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;

/** Measures of bounding boxes. */
public final class BoundingBoxUtils {

    private BoundingBoxUtils() {
    }

    /** The longer side of the box in meters; 0 for no box. */
    public static double getSize(BoundingBox box) {
        if (box == null) {
            return 0;
        }
        ApiLocation northEast = box.getNorthEast();
        ApiLocation southWest = box.getSouthWest();
        // Width runs along the south edge and height along the west edge, so a box 2000 m wide and
        // 3000 m tall gives 3000.
        double width = new ApiLocation(southWest.getLatitude(), southWest.getLongitude())
                .distanceTo(new ApiLocation(southWest.getLatitude(), northEast.getLongitude()));
        double height = southWest.distanceTo(new ApiLocation(northEast.getLatitude(), southWest.getLongitude()));
        return Math.max(width, height);
    }
}
