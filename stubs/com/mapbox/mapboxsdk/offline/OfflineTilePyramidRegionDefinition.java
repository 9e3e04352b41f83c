// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. An area to keep offline: the style, the bounds and a zoom range.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition {

    final String styleURL;
    final LatLngBounds bounds;
    final double minZoom;
    final double maxZoom;
    final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom,
                                              float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The number of Web-Mercator tiles that cover the bounds at each whole zoom of the range. */
    long tileCount() {
        long count = 0;
        for (int zoom = (int) Math.floor(minZoom); zoom <= (int) Math.ceil(maxZoom); zoom++) {
            long tiles = 1L << zoom;
            long west = tileIndex((bounds.getLonWest() + 180.0) / 360.0, tiles);
            long east = tileIndex((bounds.getLonEast() + 180.0) / 360.0, tiles);
            long north = tileIndex(mercatorY(bounds.getLatNorth()), tiles);
            long south = tileIndex(mercatorY(bounds.getLatSouth()), tiles);
            count += (east - west + 1) * (south - north + 1);
        }
        return count;
    }

    private static long tileIndex(double fraction, long tiles) {
        return Math.max(0, Math.min(tiles - 1, (long) Math.floor(fraction * tiles)));
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + radians / 2)) / (2 * Math.PI);
    }
}
