package geo;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.zendelix.sdk.objects.BoundingBox;

/** Turns the SDK's bounding boxes into the map renderer's bounds. */
public final class BoundsConverter {

    private BoundsConverter() {
    }

    public static LatLngBounds toLatLngBounds(BoundingBox box) {
        return LatLngBounds.from(box.getNorthEast().getLatitude(), box.getNorthEast().getLongitude(),
                                 box.getSouthWest().getLatitude(), box.getSouthWest().getLongitude());
    }
}
