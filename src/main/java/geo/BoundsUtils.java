/*
 * Converts renderer bounds into an SDK box, whose north-east and south-west corners are
 * latitude-longitude locations, and into a GeoJSON box, which takes its coordinates longitude
 * first.
 */
package geo;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;

/** Turns the map renderer's bounds into the SDK's and GeoJSON's bounding boxes. */
public final class BoundsUtils {

    private BoundsUtils() {
    }

    public static BoundingBox toBoundingBox(LatLngBounds bounds) {
        return BoundingBox.builder()
                          .northEast(new ApiLocation(bounds.getLatNorth(), bounds.getLonEast()))
                          .southWest(new ApiLocation(bounds.getLatSouth(), bounds.getLonWest()))
                          .build();
    }

    public static com.mapbox.geojson.BoundingBox toGeoBounds(LatLngBounds bounds) {
        // GeoJSON order is west, south, east, north, so the south-west corner's longitude comes
        // before its latitude.
        return com.mapbox.geojson.BoundingBox.fromLngLats(bounds.getLonWest(), bounds.getLatSouth(),
                                                          bounds.getLonEast(), bounds.getLatNorth());
    }
}
