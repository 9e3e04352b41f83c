// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. A style source; a plain one (vector or raster
// tiles) has no features that the stand-in could read.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.CoordinateContainer;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.GeometryCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class Source {

    private final String id;

    public Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The stand-in's query path (not the SDK's API): the source's features at the zoom whose geometry falls in the box. */
    public List<Feature> featuresIn(LatLngBounds box, int zoom) {
        return new ArrayList<>();
    }

    /** The features whose geometry's bounding box meets the box. */
    static List<Feature> inBox(List<Feature> features, LatLngBounds box) {
        List<Feature> found = new ArrayList<>();
        for (Feature feature : features) {
            List<Point> points = new ArrayList<>();
            collectPoints(feature.geometry(), points);
            if (points.isEmpty()) {
                continue;
            }
            double north = -90, south = 90, east = -180, west = 180;
            for (Point point : points) {
                north = Math.max(north, point.latitude());
                south = Math.min(south, point.latitude());
                east = Math.max(east, point.longitude());
                west = Math.min(west, point.longitude());
            }
            if (south <= box.getLatNorth() && north >= box.getLatSouth()
                    && west <= box.getLonEast() && east >= box.getLonWest()) {
                found.add(feature);
            }
        }
        return found;
    }

    private static void collectPoints(Object coordinates, List<Point> points) {
        if (coordinates instanceof Point) {
            points.add((Point) coordinates);
        } else if (coordinates instanceof GeometryCollection) {
            for (Geometry geometry : ((GeometryCollection) coordinates).geometries()) {
                collectPoints(geometry, points);
            }
        } else if (coordinates instanceof CoordinateContainer) {
            collectPoints(((CoordinateContainer<?>) coordinates).coordinates(), points);
        } else if (coordinates instanceof List) {
            for (Object item : (List<?>) coordinates) {
                collectPoints(item, points);
            }
        }
    }
}
