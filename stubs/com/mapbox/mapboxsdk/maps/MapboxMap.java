// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. The map keeps its camera, style and markers;
// camera changes apply at once and tell the camera listeners; feature queries answer from the
// features of the sources that the style's layers show.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MapboxMap {

    private static final double MAX_ZOOM = 25.5;
    /** Half the side of the box, in dp, that a point query looks in. */
    private static final float POINT_QUERY_RADIUS_DP = 8f;

    private final MapView mapView;
    private final Projection projection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition.Builder().build();
    private Style style;
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> mapLongClickListeners = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(mapView, this);
    }

    /** The style once it is fully loaded, else null. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    /** Calls back now if the style is loaded, else when it is. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        Style loaded = getStyle();
        if (loaded != null) {
            onStyleLoaded.onStyleLoaded(loaded);
        } else {
            styleWaiters.add(onStyleLoaded);
        }
    }

    /**
     * The new style replaces the old one at once (which is no longer fully loaded) and loads on the
     * main looper; then the callback runs, followed by those waiting in getStyle.
     */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded onStyleLoaded) {
        if (style != null) {
            style.unload();
        }
        Style newStyle = new Style(builder);
        style = newStyle;
        mainHandler.post(() -> {
            if (style != newStyle) {
                return;
            }
            newStyle.load(mapView.getContext());
            if (onStyleLoaded != null) {
                onStyleLoaded.onStyleLoaded(newStyle);
            }
            List<Style.OnStyleLoaded> waiters = new ArrayList<>(styleWaiters);
            styleWaiters.clear();
            for (Style.OnStyleLoaded waiter : waiters) {
                waiter.onStyleLoaded(newStyle);
            }
        });
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    /** Nothing is drawn, so there is no animation: the camera takes its end position at once. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        applyCamera(update, callback);
    }

    private void applyCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition position = update.getCameraPosition(this);
        if (position != null) {
            cameraPosition = new CameraPosition.Builder(position)
                    .zoom(Math.max(0.0, Math.min(MAX_ZOOM, position.zoom)))
                    .build();
            for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
                listener.onCameraMove();
            }
            for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
                listener.onCameraIdle();
            }
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The north-up, untilted camera that shows the bounds inside the view less the padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = Projection.mercatorX(bounds.getLonWest());
        double east = Projection.mercatorX(bounds.getLonEast());
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.mercatorY(bounds.getLatNorth());
        double south = Projection.mercatorY(bounds.getLatSouth());
        double width = Math.max(1.0, projection.width() - padding[0] - padding[2]);
        double height = Math.max(1.0, projection.height() - padding[1] - padding[3]);
        double worldSize = Math.min(width / Math.max(east - west, 1e-12), height / Math.max(south - north, 1e-12));
        double zoom = Math.max(0.0, Math.min(MAX_ZOOM,
                Math.log(worldSize / projection.worldSize(0.0)) / Math.log(2.0)));
        double scaled = projection.worldSize(zoom);
        // The bounds' centre lies in the middle of the padded area, off the view's centre.
        double centerX = (west + east) / 2 - (padding[0] - padding[2]) / 2.0 / scaled;
        double centerY = (north + south) / 2 - (padding[1] - padding[3]) / 2.0 / scaled;
        double longitude = Projection.longitudeOf(centerX);
        return new CameraPosition.Builder()
                .target(new LatLng(Projection.latitudeOf(centerY), longitude > 180.0 ? longitude - 360.0 : longitude))
                .zoom(zoom)
                .build();
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.remove(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.remove(listener);
    }

    /** Features near the view point: those in a box of 16 dp around it. */
    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.remove(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListeners.add(listener);
    }

    public void removeOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListeners.remove(listener);
    }

    /** A tap on the view at the point: the listeners in turn until one consumes it. */
    boolean onTap(PointF point, boolean longPress) {
        LatLng position = projection.fromScreenLocation(point);
        if (longPress) {
            for (OnMapLongClickListener listener : new ArrayList<>(mapLongClickListeners)) {
                if (listener.onMapLongClick(position)) {
                    return true;
                }
            }
        } else {
            for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
                if (listener.onMapClick(position)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        float radius = POINT_QUERY_RADIUS_DP * projection.density();
        return queryRenderedFeatures(
                new RectF(point.x - radius, point.y - radius, point.x + radius, point.y + radius), layerIds);
    }

    /**
     * Features whose geometry falls in the view box, from the sources of the given layers (all
     * layers when none is given), topmost layer first; hidden layers and layers outside their zoom
     * range show nothing.
     */
    public List<Feature> queryRenderedFeatures(RectF box, String... layerIds) {
        List<Feature> features = new ArrayList<>();
        Style loaded = getStyle();
        if (loaded == null) {
            return features;
        }
        LatLngBounds area = new LatLngBounds.Builder()
                .include(projection.fromScreenLocation(new PointF(box.left, box.top)))
                .include(projection.fromScreenLocation(new PointF(box.right, box.top)))
                .include(projection.fromScreenLocation(new PointF(box.left, box.bottom)))
                .include(projection.fromScreenLocation(new PointF(box.right, box.bottom)))
                .build();
        List<String> wanted = Arrays.asList(layerIds);
        List<Layer> layers = loaded.layers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if ((!wanted.isEmpty() && !wanted.contains(layer.getId())) || !layer.isShownAt(cameraPosition.zoom)) {
                continue;
            }
            Source source = loaded.getSource(layer.getSourceId());
            if (source != null) {
                features.addAll(source.featuresIn(area, (int) cameraPosition.zoom));
            }
        }
        return features;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        boolean onMapLongClick(LatLng point);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
