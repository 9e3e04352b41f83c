/*
 * Supplies GeoJSON map features for a bounding box and zoom level.
 */
package mapsource;

import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public interface FeatureSource {

    FeatureCollection getFeatures(LatLngBounds boundingBox, int zoomLevel);

}
