// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. Converts between positions and view pixels with
// Web-Mercator maths for the camera's target, zoom and bearing (tilt is not drawn, so not applied):
// the world is 512 logical pixels wide at zoom 0.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {

    static final double MAX_LATITUDE = 85.05112878;
    private static final double EARTH_RADIUS_METERS = 6378137.0;

    private final MapView mapView;
    private final MapboxMap mapboxMap;

    Projection(MapView mapView, MapboxMap mapboxMap) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double dx = (mercatorX(latLng.getLongitude()) - mercatorX(camera.target.getLongitude())) * worldSize;
        double dy = (mercatorY(latLng.getLatitude()) - mercatorY(camera.target.getLatitude())) * worldSize;
        // The map turns against the bearing: with bearing 90 east is up.
        double bearing = Math.toRadians(camera.bearing);
        double x = dx * Math.cos(bearing) + dy * Math.sin(bearing);
        double y = -dx * Math.sin(bearing) + dy * Math.cos(bearing);
        return new PointF((float) (x + width() / 2.0), (float) (y + height() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double x = point.x - width() / 2.0;
        double y = point.y - height() / 2.0;
        double bearing = Math.toRadians(camera.bearing);
        double dx = x * Math.cos(bearing) - y * Math.sin(bearing);
        double dy = x * Math.sin(bearing) + y * Math.cos(bearing);
        return new LatLng(latitudeOf(mercatorY(camera.target.getLatitude()) + dy / worldSize),
                longitudeOf(mercatorX(camera.target.getLongitude()) + dx / worldSize));
    }

    public VisibleRegion getVisibleRegion() {
        float width = width();
        float height = height();
        LatLng farLeft = fromScreenLocation(new PointF(0f, 0f));
        LatLng farRight = fromScreenLocation(new PointF(width, 0f));
        LatLng nearLeft = fromScreenLocation(new PointF(0f, height));
        LatLng nearRight = fromScreenLocation(new PointF(width, height));
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(farLeft).include(farRight).include(nearLeft).include(nearRight).build();
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight, bounds);
    }

    /** Ground metres that one view pixel spans at the latitude and the camera's zoom. */
    public double getMetersPerPixelAtLatitude(double latitude) {
        double latitudeRadians = Math.toRadians(clampLatitude(latitude));
        return 2 * Math.PI * EARTH_RADIUS_METERS * Math.cos(latitudeRadians)
                / worldSize(mapboxMap.getCameraPosition().zoom);
    }

    /** Width of the whole world in view pixels at the zoom. */
    double worldSize(double zoom) {
        return 512.0 * density() * Math.pow(2.0, zoom);
    }

    float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    /** The view's size; before layout, the screen's. */
    float width() {
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        return mapView.getWidth() > 0 ? mapView.getWidth() : metrics.widthPixels;
    }

    float height() {
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        return mapView.getHeight() > 0 ? mapView.getHeight() : metrics.heightPixels;
    }

    /** 0 at longitude -180, 1 at 180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the northern edge of the world, 1 at the southern. */
    static double mercatorY(double latitude) {
        double latitudeRadians = Math.toRadians(clampLatitude(latitude));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + latitudeRadians / 2)) / (2 * Math.PI);
    }

    static double longitudeOf(double mercatorX) {
        return mercatorX * 360.0 - 180.0;
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static double clampLatitude(double latitude) {
        return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
    }
}
