// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. A source whose features the app's provider
// gives per area and zoom; nothing is drawn or cached, so the provider is asked at each query.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import mapsource.FeatureSource;

public class CustomGeometrySource extends Source {

    private final FeatureSource provider;

    public CustomGeometrySource(String id, FeatureSource provider) {
        super(id);
        this.provider = provider;
    }

    /** No tiles are kept, so there is nothing to drop: the next query asks the provider again. */
    public void invalidateRegion(LatLngBounds bounds) {
    }

    @Override
    public List<Feature> featuresIn(LatLngBounds box, int zoom) {
        FeatureCollection collection = provider.getFeatures(box, zoom);
        List<Feature> features = collection != null ? collection.features() : null;
        return features != null ? inBox(features, box) : new ArrayList<>();
    }
}
