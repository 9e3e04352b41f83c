/*
 * Counts the web-mercator tiles that cover the box given to setBounds on each zoom level from 0 to
 * a maximum read from resources. countTiles sums all levels at once. calculate sums the same
 * levels, checks isCancelled before each one and reports the running total to the listener after
 * it. Both use tilesAt, which turns the corners into clamped tile columns and rows.
 */
package tiles;

import android.content.Context;

import com.zendelix.navigation.R;

/**
 * Counts the map tiles (web mercator, 256 px) that cover an area on every zoom level from 0 up to
 * the offline maximum zoom (integer offline_max_zoom).
 */
public class TileCounter {

    private final int maxZoom;
    private double north;
    private double east;
    private double south;
    private double west;
    private TileCountListener listener;

    public TileCounter(Context context) {
        this.maxZoom = context.getResources().getInteger(R.integer.offline_max_zoom);
    }

    public void setBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public void setListener(TileCountListener listener) {
        this.listener = listener;
    }

    public int countTiles() {
        long count = 0;
        for (int zoom = 0; zoom <= maxZoom; zoom++) {
            count += tilesAt(zoom);
        }
        // The sum is kept as a long and capped at Integer.MAX_VALUE only when returned.
        return (int) Math.min(count, Integer.MAX_VALUE);
    }

    /** Walks the zoom levels, reporting the running count after each; stops when cancelled. */
    public void calculate() {
        if (listener == null) {
            return;
        }
        listener.onStart();
        long count = 0;
        for (int zoom = 0; zoom <= maxZoom && !listener.isCancelled(); zoom++) {
            count += tilesAt(zoom);
            listener.onProgress((int) Math.min(count, Integer.MAX_VALUE));
        }
        listener.onFinish();
    }

    long tilesAt(int zoom) {
        // Indices grow eastwards and southwards, so south gives the larger row. A box whose west
        // lies east of its east has negative columns, which count as 0.
        long columns = tileX(east, zoom) - tileX(west, zoom) + 1;
        long rows = tileY(south, zoom) - tileY(north, zoom) + 1;
        return Math.max(columns, 0) * Math.max(rows, 0);
    }

    private static long tileX(double longitude, int zoom) {
        long n = 1L << zoom;
        // Example: longitude 0 at zoom 1 gives floor(0.5 * 2) = 1, and longitude 180 gives 2,
        // which is clamped to the last column, 1.
        return Math.min(n - 1, Math.max(0, (long) Math.floor((longitude + 180.0) / 360.0 * n)));
    }

    private static long tileY(double latitude, int zoom) {
        long n = 1L << zoom;
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        double y = (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * n;
        return Math.min(n - 1, Math.max(0, (long) Math.floor(y)));
    }
}
