package com.zendelix.showcase.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.CustomGeometrySource;
import com.zendelix.sdk.objects.project.map.BaseMapOverlay;
import repository.MapRepository;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.geojson.edit.Segment;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.project.map.BaseMapStyle;
import com.zendelix.showcase.framework.BaseFragment;

import app.offline.OfflineMapsIndex;
import app.offline.RepositoryStatus;
import app.viewmodel.MapViewModel;
import geo.ProjectRegion;

import java.util.ArrayList;
import java.util.List;

import model.CompassState;
import mymap.BoundingBoxFactory;
import mymap.FeatureQuerier;
import mymap.MapContent;
import qd.OverlayContent;
import utils.LocationButtonBinder;

/**
 * Holds the map view. Its parent fragment or activity hears of the camera through
 * {@link MapListener}; other screens move the map through the {@link MapInteraction} that
 * {@link #requestInteraction} hands them once the map is ready.
 */
public class MapBoxFragment extends BaseFragment implements MapboxMap.OnCameraMoveListener,
        MapboxMap.OnCameraIdleListener, MapboxMap.OnMapClickListener, MapboxMap.OnMapLongClickListener {

    /**
     * What the app's screens do with the map.
     */
    public interface MapInteraction {

        CameraPosition getCameraPosition();

        /** The camera's target. */
        LatLng getCenter();

        double getZoom();

        void moveCamera(CameraPosition position);

        /** The callback hears when the camera arrived, or was cancelled. */
        void moveCamera(CameraPosition position, boolean animated, @Nullable CameraCallback callback);

        /** Shows the bounds inside the map less the padding (left, top, right, bottom; null: the map's padding). */
        void fitBounds(LatLngBounds bounds, boolean animated, @Nullable int[] padding, @Nullable CameraCallback callback);

        double metersPerPixel(double latitude);

        /** The area the map shows. */
        BoundingBox getBoundingBox();

        /** The camera that shows the box inside the map less its padding. */
        CameraPosition cameraFor(BoundingBox box);

        void zoomTo(BoundingBox box, boolean animated);

        /** Turns the map back to north. */
        void proceed();

        /** A copy of what the map draws, to edit and hand to {@link #applyMapData}. */
        MapData.Builder editMapData();

        /** Draws the data instead of what the map drew. */
        void applyMapData(MapData.Builder data);

        /** The same as {@link #editMapData()}: a copy of what the map draws. */
        MapData.Builder getBuilder();

        /** The same as {@link #applyMapData}. */
        void show(MapData.Builder content);

        /** Draws nothing over the base map any more. */
        void clearAll();

        /** Shows or hides the style's layer of the overlay (e.g. the alerts); the alerts' state is kept for the screens. */
        void setOverlayEnabled(BaseMapOverlay.Name overlay, boolean enabled);

        /** Removes the markers placed under the id (their title). */
        void removeMarker(String id);

        /** The snippet is no longer shown as selected. */
        void clearSnippet(OoiSnippet snippet);

        /** Draws the snippet as selected and moves the camera to it. */
        void showSnippet(OoiSnippet snippet, boolean animated, @Nullable CameraCallback callback);

        /** Draws the content with its path as selected and shows its area. */
        void showDetailed(OoiDetailed detailed, boolean animated, @Nullable CameraCallback callback);

        /** The item drawn as selected, or null. */
        @Nullable
        OoiSnippet getSelectedOoi();

        MapActions mapActions();

        void perform(MapAction action);

        void moveCameraTo(ApiLocation point, boolean animated, double zoom);

        void showBounds(BoundingBox bounds);

        /** The map is zoomed in far enough that the visible area can be saved offline. */
        boolean isReloadRequired();

        /** The base map can be saved offline. */
        boolean canDownload();

        /** The visible area lies in an area saved offline. */
        boolean isOfflineReady();

        /** The map's centre lies in an area saved offline. */
        boolean isInOfflineArea();

        /** The base map has aerial imagery to save with an area. */
        boolean hasAerialImagery();

        /** Shows the base map of the identifier in the variant (null: its default style). */
        void setBaseMap(String identifier, @Nullable BaseMapStyle.Name variant);

        /** The base map shows only to users with the rights for it. */
        boolean isBaseMapRestricted();

        /** Shows the base map in the kind of the option and tells the listener. */
        void setMapType(MapTypeOption option);

        /** A map area is being saved offline. */
        boolean isDownloading();

        /** Shows or hides the map's scale bar. */
        void setScaleViewEnabled(boolean enabled);

        /** A locked map ignores taps and long presses. */
        void setMapLocked(boolean locked);

        /** The splash screen over the map closed: the map moves to the device's last known location (with the permission). */
        void onSplashScreenClosed();

        /** The sign-in dialog of the app's start closed: as {@link #onSplashScreenClosed()}. */
        void onLoginDialogClosed();
    }

    /** A change of what the map draws (see {@link MapActions}). */
    public interface MapAction {
        void apply(MapData.Builder data);
    }

    /** The changes a screen makes to single drawn items. */
    public static final class MapActions {

        public MapAction hideOoi(OoiSnippet snippet) {
            return data -> data.hide(snippet.getId());
        }

        public MapAction updateOoi(OoiSnippet snippet) {
            return data -> data.update(snippet);
        }

        /** The snippet is drawn as the feature shows it (its moved point). */
        public MapAction updateOoiWithFeature(OoiSnippet snippet, Feature feature) {
            return data -> data.update(snippet);
        }
    }

    public interface CameraCallback {
        void onCameraMoved(MapInteraction interaction, boolean cancelled);
    }

    public interface MapListener {

        void onCameraChanged(MapBoxFragment mapBoxFragment, CameraPosition cameraPosition, LatLngBounds visibleBounds);

        void onCameraIdle(MapBoxFragment mapBoxFragment);

        /** True when the tap was consumed. */
        boolean onMapClick(MapBoxFragment fragment, LatLng point);

        boolean onMapLongClick(MapBoxFragment fragment, LatLng point);

        void onLocationChanged(MapBoxFragment mapBoxFragment, Location location);

        /** A drawn content was tapped. */
        default void onSnippetSelected(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
        }

        default void onSnippetMapClick(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
        }

        default void onSnippetInfoClick(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
        }

        default void onSnippetInfoWindowClick(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
        }

        /** True when the long touch on the drawn content was consumed. */
        default boolean onSnippetTouch(MapBoxFragment mapBoxFragment, OoiSnippet snippet, @Nullable LatLng touchLocation) {
            return false;
        }

        default void onSnippetLongClick(MapBoxFragment mapBoxFragment, OoiSnippet snippet, @Nullable LatLng from, @Nullable LatLng to) {
        }

        default void onRouteSelected(MapBoxFragment mapBoxFragment, OoiSnippet snippet, @Nullable LatLng from, @Nullable LatLng to) {
        }

        /** The view shown with the selected content (null: none). */
        @Nullable
        default View getSnippetView(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
            return null;
        }

        @Nullable
        default View getMarkerView(MapBoxFragment mapBoxFragment, String customerKey, @Nullable Marker marker) {
            return null;
        }

        default void onSegmentClick(MapBoxFragment mapBoxFragment, Segment segment, @Nullable LatLng touchLocation) {
        }

        default void onSegmentLongClick(MapBoxFragment mapBoxFragment, Segment segment, @Nullable LatLng touchLocation) {
        }

        default void onMarkerTap(MapBoxFragment mapBoxFragment, String markerId, @Nullable Marker marker) {
        }

        default void onMarkerSelected(MapBoxFragment mapBoxFragment, String markerId, @Nullable Marker marker) {
        }

        default void onMarkerInfoClick(MapBoxFragment mapBoxFragment, String markerId, @Nullable Marker marker) {
        }

        default void onMapFeaturesClick(MapBoxFragment mapBoxFragment, LatLng position, List<OoiSnippet> features) {
        }

        default void onMapFeaturesLongClick(MapBoxFragment mapBoxFragment, LatLng position, List<OoiSnippet> features) {
        }

        default void onMapTypeChanged(MapBoxFragment mapBoxFragment, MapTypeOption option) {
        }

        default void onOfflineModeChanged(MapBoxFragment mapBoxFragment, boolean enabled) {
        }

        default void onOfflineSavingAvailability(MapBoxFragment mapBoxFragment, boolean offlineSavingAvailable) {
        }

        default void onBaseMapChanged(MapBoxFragment mapBoxFragment, OfflineMapsIndex configFile) {
        }
    }

    /** The map's gestures and its compass and scale views. */
    public interface InteractionListener {

        default void onMapScrollBegin(MapBoxFragment mapBoxFragment) {
        }

        default void onMapScroll(MapBoxFragment mapBoxFragment) {
        }

        default void onMapScrollEnd(MapBoxFragment mapBoxFragment) {
        }

        default void onMapScaleBegin(MapBoxFragment mapBoxFragment) {
        }

        default void onMapScale(MapBoxFragment mapBoxFragment) {
        }

        default void onMapScaleEnd(MapBoxFragment mapBoxFragment) {
        }

        default void onCompassRotationChanged(MapBoxFragment mapBoxFragment, CompassState compassState) {
        }

        default void onScaleViewVisibilityChanged(MapBoxFragment mapBoxFragment, boolean visible) {
        }
    }

    @BaseFragment.InjectField
    @Nullable
    public MapListener mapListener;

    @BaseFragment.InjectField
    @Nullable
    public InteractionListener interactionListener;

    @Nullable
    private MapView mapView;

    private boolean mapLocked;

    /** An offline region is being downloaded (as of the last look at the offline manager). */
    private boolean downloading;

    @Nullable
    private MapboxMap mapboxMap;

    private final List<ResultListener<MapInteraction>> pendingInteractions = new ArrayList<>();

    private final int[] padding = new int[4];

    /** The deepest zoom that fitting a box goes to: that of one content (MapModuleFragment's point target), so a box as small as a point is not shown at the map's deepest. */
    private static final double MAX_FIT_ZOOM = 13.0;

    /** The zoom from which the visible area is small enough to save offline. */
    private static final double MIN_DOWNLOAD_ZOOM = 10.0;

    /** The style of each map type, named after the type. */
    private static final String MAP_TYPE_STYLE_PREFIX = "maptype://";

    /** How far from a drawn content's point a tap still hits it. */
    private static final float TAP_RADIUS_DP = 24f;

    private MapData mapData = MapData.empty();

    /** The source and layer of the map's contents (MapContentLiveData's layers, My Map, recent tracks). */
    private static final String CONTENT_SOURCE_ID = "map-content";
    private static final String CONTENT_LAYER_ID = "map-content-layer";

    /** Loads the project's map configuration and the map's content layers. */
    @Nullable
    private MapViewModel viewModel;

    /** The base map shown, from the project's map configuration. */
    @Nullable
    private OfflineMapsIndex baseMap;

    private final List<Marker> dataMarkers = new ArrayList<>();

    private final List<LatLngBounds> offlineAreas = new ArrayList<>();

    /** The listener's view for the tapped content (its actions), above its point as a marker's info window. */
    @Nullable
    private View snippetView;

    @Nullable
    private LatLng snippetViewPoint;

    private boolean locationEnabled;

    private LocationButtonBinder.LocationMode locationMode = LocationButtonBinder.LocationMode.NONE;

    private final LocationListener locationListener = location -> {
        if (locationMode == LocationButtonBinder.LocationMode.FOLLOW && mapboxMap != null) {
            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mapboxMap.getCameraPosition())
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).build()));
        }
        if (mapListener != null) {
            mapListener.onLocationChanged(this, location);
        }
    };

    private final MapInteraction interaction = new MapInteraction() {
        @Override
        public void setOverlayEnabled(BaseMapOverlay.Name overlay, boolean enabled) {
            Style style = mapboxMap.getStyle();
            Layer layer = style == null ? null : style.getLayer(overlay.mRawValue);
            if (layer != null) {
                layer.setProperties(new PropertyValue<>("visibility", enabled ? "visible" : "none"));
            }
            if (overlay == BaseMapOverlay.Name.ALERTS) {
                MapRepository.Companion.getInstance(requireActivity().getApplication()).setAlertsLayerEnabled(enabled);
            }
        }

        @Override
        public void removeMarker(String id) {
            for (Marker marker : new ArrayList<>(mapboxMap.getMarkers())) {
                if (id.equals(marker.getTitle())) {
                    mapboxMap.removeMarker(marker);
                }
            }
        }

        @Override
        public CameraPosition getCameraPosition() {
            return mapboxMap.getCameraPosition();
        }

        @Override
        public LatLng getCenter() {
            return mapboxMap.getCameraPosition().target;
        }

        @Override
        public double getZoom() {
            return mapboxMap.getCameraPosition().zoom;
        }

        @Override
        public void moveCamera(CameraPosition position) {
            moveCamera(position, false, null);
        }

        @Override
        public void moveCamera(CameraPosition position, boolean animated, @Nullable CameraCallback callback) {
            applyCamera(CameraUpdateFactory.newCameraPosition(position), animated, callback);
        }

        @Override
        public void fitBounds(LatLngBounds bounds, boolean animated, @Nullable int[] padding, @Nullable CameraCallback callback) {
            int[] p = padding != null ? padding : MapBoxFragment.this.padding;
            applyCamera(CameraUpdateFactory.newLatLngBounds(bounds, p[0], p[1], p[2], p[3]), animated, callback);
        }

        @Override
        public double metersPerPixel(double latitude) {
            return mapboxMap.getProjection().getMetersPerPixelAtLatitude(latitude);
        }

        @Override
        public BoundingBox getBoundingBox() {
            LatLngBounds bounds = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
            return BoundingBox.builder()
                    .northEast(new ApiLocation(bounds.getLatNorth(), bounds.getLonEast()))
                    .southWest(new ApiLocation(bounds.getLatSouth(), bounds.getLonWest()))
                    .build();
        }

        @Override
        public CameraPosition cameraFor(BoundingBox box) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(new LatLng(box.getNorthEast().getLatitude(), box.getNorthEast().getLongitude()))
                    .include(new LatLng(box.getSouthWest().getLatitude(), box.getSouthWest().getLongitude()))
                    .build();
            CameraPosition camera = mapboxMap.getCameraForLatLngBounds(bounds, padding);
            return camera.zoom <= MAX_FIT_ZOOM ? camera : new CameraPosition.Builder(camera).zoom(MAX_FIT_ZOOM).build();
        }

        @Override
        public void zoomTo(BoundingBox box, boolean animated) {
            moveCamera(cameraFor(box), animated, null);
        }

        @Override
        public void proceed() {
            moveCamera(new CameraPosition.Builder(getCameraPosition()).bearing(0).build(), true, null);
        }

        @Override
        public MapData.Builder editMapData() {
            return new MapData.Builder(mapData);
        }

        @Override
        public void applyMapData(MapData.Builder data) {
            mapData = data.build();
            drawMapData();
        }

        @Override
        public MapData.Builder getBuilder() {
            return editMapData();
        }

        @Override
        public void show(MapData.Builder content) {
            applyMapData(content);
        }

        @Override
        public void clearAll() {
            applyMapData(new MapData.Builder(null));
            showSnippetView(null);
        }

        @Override
        public void clearSnippet(OoiSnippet snippet) {
            MapData.Builder data = editMapData();
            List<String> selected = new ArrayList<>(mapData.getSelectedIds());
            selected.remove(snippet.getId());
            applyMapData(data.selectedIds(selected.toArray(new String[0])));
        }

        @Override
        public void showSnippet(OoiSnippet snippet, boolean animated, @Nullable CameraCallback callback) {
            applyMapData(editMapData().build(snippet));
            if (snippet.getPoint() != null) {
                moveCamera(new CameraPosition.Builder(getCameraPosition())
                        .target(new LatLng(snippet.getPoint().getLatitude(), snippet.getPoint().getLongitude())).build(),
                        animated, callback);
            } else if (callback != null) {
                callback.onCameraMoved(this, false);
            }
        }

        @Override
        public void showDetailed(OoiDetailed detailed, boolean animated, @Nullable CameraCallback callback) {
            applyMapData(editMapData().buildFromDetailed(detailed).selectId(detailed.getId()));
            BoundingBox box = BoundingBoxFactory.fromOoi(detailed);
            if (box != null) {
                moveCamera(cameraFor(box), animated, callback);
            } else if (callback != null) {
                callback.onCameraMoved(this, false);
            }
        }

        @Nullable
        @Override
        public OoiSnippet getSelectedOoi() {
            return mapData.getSelectedItem();
        }

        @Override
        public MapActions mapActions() {
            return new MapActions();
        }

        @Override
        public void perform(MapAction action) {
            MapData.Builder data = editMapData();
            action.apply(data);
            applyMapData(data);
        }

        @Override
        public void moveCameraTo(ApiLocation point, boolean animated, double zoom) {
            moveCamera(new CameraPosition.Builder(getCameraPosition())
                    .target(new LatLng(point.getLatitude(), point.getLongitude())).zoom(zoom).build(), animated, null);
        }

        @Override
        public void showBounds(BoundingBox bounds) {
            zoomTo(bounds, true);
        }

        @Override
        public void onSplashScreenClosed() {
            showLastKnownLocation();
        }

        @Override
        public void onLoginDialogClosed() {
            showLastKnownLocation();
        }

        @Override
        public boolean isReloadRequired() {
            return getZoom() >= MIN_DOWNLOAD_ZOOM;
        }

        @Override
        public boolean canDownload() {
            return isMapReady();
        }

        @Override
        public boolean isOfflineReady() {
            LatLngBounds visible = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
            for (LatLngBounds area : offlineAreas) {
                if (area.contains(visible.getNorthEast()) && area.contains(visible.getSouthWest())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isInOfflineArea() {
            LatLng center = getCenter();
            for (LatLngBounds area : offlineAreas) {
                if (area.contains(center)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean hasAerialImagery() {
            return true;
        }

        @Override
        public void setBaseMap(String identifier, @Nullable BaseMapStyle.Name variant) {
            RepositoryStatus status = viewModel != null ? viewModel.getListData().getValue() : null;
            baseMap = status != null ? status.findMap(requireContext(), identifier, variant != null ? variant.mRawValue : null) : null;
            mapboxMap.setStyle(new Style.Builder().fromUri(variant != null ? identifier + "#" + variant.name() : identifier), MapBoxFragment.this::onStyleLoaded);
        }

        @Override
        public boolean isBaseMapRestricted() {
            return false;
        }

        @Override
        public boolean isDownloading() {
            return downloading;
        }

        @Override
        public void setScaleViewEnabled(boolean enabled) {
            if (interactionListener != null) {
                interactionListener.onScaleViewVisibilityChanged(MapBoxFragment.this, enabled);
            }
        }

        @Override
        public void setMapLocked(boolean locked) {
            mapLocked = locked;
        }

        @Override
        public void setMapType(MapTypeOption option) {
            mapboxMap.setStyle(new Style.Builder().fromUri(MAP_TYPE_STYLE_PREFIX + option.name().toLowerCase(java.util.Locale.ROOT)), MapBoxFragment.this::onStyleLoaded);
            if (mapListener != null) {
                mapListener.onMapTypeChanged(MapBoxFragment.this, option);
            }
        }
    };

    private static final long LOCATION_INTERVAL_MS = 1000L;

    public static MapBoxFragment newInstance() {
        return new MapBoxFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new MapView(requireContext());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(map -> {
            mapboxMap = map;
            map.addOnCameraMoveListener(this);
            map.addOnCameraIdleListener(this);
            map.addOnMapClickListener(this);
            map.addOnMapLongClickListener(this);
            refreshOfflineAreas();
            viewModel = new ViewModelProvider(requireActivity()).get(MapViewModel.class);
            // Its layers load while the map is shown; the content source reads its value, and the map draws again.
            viewModel.getMapData().observe(getViewLifecycleOwner(), content -> refresh());
            viewModel.getListData().observe(getViewLifecycleOwner(), this::applyMapConfiguration);
            List<ResultListener<MapInteraction>> waiting = new ArrayList<>(pendingInteractions);
            pendingInteractions.clear();
            for (ResultListener<MapInteraction> listener : waiting) {
                listener.onResult(interaction);
            }
        });
        return mapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        updateLocationUpdates();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
        updateLocationUpdates();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        if (mapboxMap != null) {
            mapboxMap.removeOnCameraMoveListener(this);
            mapboxMap.removeOnCameraIdleListener(this);
            mapboxMap.removeOnMapClickListener(this);
            mapboxMap.removeOnMapLongClickListener(this);
            mapboxMap = null;
        }
        mapView.onDestroy();
        mapView = null;
        snippetView = null;
        super.onDestroyView();
    }

    public boolean isMapReady() {
        return mapboxMap != null;
    }

    /** Hands the interaction to the listener now if the map is ready, else once it is. */
    public void requestInteraction(ResultListener<MapInteraction> listener) {
        if (mapboxMap != null) {
            listener.onResult(interaction);
        } else {
            pendingInteractions.add(listener);
        }
    }

    /** Centres the map on the device's last known location, when the app may read it. */
    private void showLastKnownLocation() {
        LocationManager manager = ContextCompat.getSystemService(requireContext(), LocationManager.class);
        if (manager == null || mapboxMap == null || ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            interaction.moveCamera(new CameraPosition.Builder(interaction.getCameraPosition())
                    .target(new LatLng(last.getLatitude(), last.getLongitude())).build());
        }
    }

    /** While enabled and resumed, the device's location (with the permission) goes to the listener. */
    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        if (isAdded()) {
            updateLocationUpdates();
        }
    }

    private void updateLocationUpdates() {
        LocationManager manager = ContextCompat.getSystemService(requireContext(), LocationManager.class);
        if (manager == null) {
            return;
        }
        manager.removeUpdates(locationListener);
        boolean permitted = ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (locationEnabled && isResumed() && permitted && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL_MS, 0f,
                    locationListener, Looper.getMainLooper());
        }
    }

    /** Shows the device's position (SHOW), also keeps the camera on it (FOLLOW), or neither (NONE). */
    public void setLocationMode(LocationButtonBinder.LocationMode mode) {
        locationMode = mode;
        setLocationEnabled(mode != LocationButtonBinder.LocationMode.NONE);
    }

    /** Draws the map's contents again. */
    public void refresh() {
        drawMapData();
    }

    /** The map's padding in pixels, which fitting bounds keeps free. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Shows the listener's view for the content (none for null) in place of the one shown. */
    private void showSnippetView(@Nullable OoiSnippet snippet) {
        if (snippetView != null && mapView != null) {
            mapView.removeView(snippetView);
        }
        snippetView = snippet == null || snippet.getPoint() == null || mapListener == null || mapView == null ? null : mapListener.getSnippetView(this, snippet);
        if (snippetView != null) {
            snippetViewPoint = new LatLng(snippet.getPoint().getLatitude(), snippet.getPoint().getLongitude());
            mapView.addView(snippetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            placeSnippetView();
        }
    }

    /** Keeps the shown view centred above its content's point, inside the map. */
    private void placeSnippetView() {
        if (snippetView == null || mapboxMap == null) {
            return;
        }
        snippetView.measure(View.MeasureSpec.makeMeasureSpec(mapView.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        PointF at = mapboxMap.getProjection().toScreenLocation(snippetViewPoint);
        float left = Math.min(at.x - snippetView.getMeasuredWidth() / 2f, mapView.getWidth() - snippetView.getMeasuredWidth());
        snippetView.setTranslationX(Math.max(0, left));
        snippetView.setTranslationY(Math.max(0, at.y - snippetView.getMeasuredHeight()));
    }

    public void setRightPadding(int right) {
        padding[2] = right;
    }

    private void applyCamera(CameraUpdate update, boolean animated, @Nullable CameraCallback callback) {
        MapboxMap.CancelableCallback done = callback == null ? null : new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
                callback.onCameraMoved(interaction, true);
            }

            @Override
            public void onFinish() {
                callback.onCameraMoved(interaction, false);
            }
        };
        if (animated) {
            mapboxMap.animateCamera(update, done);
        } else {
            mapboxMap.moveCamera(update);
            if (done != null) {
                done.onFinish();
            }
        }
    }

    @Override
    public void onCameraMove() {
        placeSnippetView();
        if (mapListener != null) {
            mapListener.onCameraChanged(this, mapboxMap.getCameraPosition(),
                    mapboxMap.getProjection().getVisibleRegion().latLngBounds);
        }
    }

    /** Draws each shown item with a point as a marker titled like the item. */
    private void drawMapData() {
        if (mapboxMap == null) {
            return;
        }
        for (Marker marker : dataMarkers) {
            mapboxMap.removeMarker(marker);
        }
        dataMarkers.clear();
        for (OoiSnippet item : mapData.getShownItems()) {
            if (item.getPoint() != null) {
                dataMarkers.add(mapboxMap.addMarker(new MarkerOptions()
                        .position(new LatLng(item.getPoint().getLatitude(), item.getPoint().getLongitude()))
                        .title(item.getTitle())));
            }
        }
    }

    /** What the map draws over its base map. */
    public MapData getMapData() {
        return mapData;
    }

    /**
     * Shows the base map the user picked, else the project's default one, once the project's map
     * configuration is loaded; a map still at its start camera goes to the project's region.
     */
    private void applyMapConfiguration(RepositoryStatus status) {
        OfflineMapsIndex selected = status.getSelectedMap(requireContext());
        if (selected == null) {
            selected = status.getDefaultMap(requireContext());
        }
        if (mapboxMap == null || selected == null || selected.equals(baseMap)) {
            return;
        }
        baseMap = selected;
        BoundingBox region = ProjectRegion.bounds(requireContext());
        if (region != null && mapboxMap.getCameraPosition().zoom == 0) {
            interaction.zoomTo(region, false);
        }
        mapboxMap.setStyle(new Style.Builder().fromUri(selected.getStyleUrl()), this::onStyleLoaded);
    }

    /** Adds the map's contents to a newly loaded style and hands the map to the content loader. */
    private void onStyleLoaded(Style style) {
        if (mapboxMap == null || viewModel == null) {
            return;
        }
        style.addSource(new CustomGeometrySource(CONTENT_SOURCE_ID, viewModel.getMapData().getValue()));
        style.addLayer(new SymbolLayer(CONTENT_LAYER_ID, CONTENT_SOURCE_ID));
        if (baseMap != null) {
            viewModel.updateSelection(baseMap, mapboxMap);
            if (mapListener != null) {
                mapListener.onBaseMapChanged(this, baseMap);
            }
        }
        updateContentBounds();
    }

    /** The content loader loads the layers for the visible area. */
    private void updateContentBounds() {
        if (mapboxMap != null && viewModel != null) {
            viewModel.updateBounds(mapboxMap.getCameraPosition().zoom, mapboxMap.getProjection().getVisibleRegion().latLngBounds);
        }
    }

    /** Reads the bounds of the areas saved offline again. */
    private void refreshOfflineAreas() {
        OfflineManager.getInstance(requireContext()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                offlineAreas.clear();
                downloading = false;
                for (OfflineRegion region : offlineRegions) {
                    offlineAreas.add(region.getDefinition().getBounds());
                    downloading |= region.getDownloadState() == OfflineRegion.STATE_ACTIVE;
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void onCameraIdle() {
        if (isAdded()) {
            refreshOfflineAreas();
        }
        updateContentBounds();
        if (mapListener != null) {
            mapListener.onCameraIdle(this);
        }
    }

    /** A tap on a drawn content selects it; any other tap goes to the listener's onMapClick. */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        if (mapLocked) {
            return true;
        }
        OoiSnippet tapped = itemAt(point);
        if (tapped != null && mapListener != null) {
            mapListener.onSnippetSelected(this, tapped);
            showSnippetView(tapped);
            return true;
        }
        // A drawn layer's content (a POI, a webcam, a My Map item) is loaded and then selected.
        FeatureQuerier.Result features = new FeatureQuerier(CONTENT_LAYER_ID, OverlayContent.LAYER_ID).queryFeatures(mapboxMap, point, true, true);
        if (!features.isEmpty()) {
            // a buddy's beacon is no content the server knows: its snippet is the drawn one
            MapContent content = viewModel.getMapData().getValue();
            OoiSnippet buddy = content == null ? null : content.buddySnippetOf(features.getFeatures().get(0));
            if (buddy != null && mapListener != null) {
                mapListener.onSnippetSelected(this, buddy);
                showSnippetView(buddy);
                return true;
            }
            features.snippetRequest(requireContext()).async(found -> {
                if (found != null && found.getSnippet() != null && mapListener != null && isAdded()) {
                    mapListener.onSnippetSelected(this, found.getSnippet());
                }
            });
            return true;
        }
        // A tap beside the selected content tells the screens, which close its sheet.
        showSnippetView(null);
        OoiSnippet selected = mapData.getSelectedItem();
        if (selected != null && mapListener != null) {
            mapListener.onSnippetMapClick(this, selected);
        }
        return mapListener != null && mapListener.onMapClick(this, point);
    }

    /** The drawn content whose point lies within a finger's width of the tap, the nearest first. */
    @Nullable
    private OoiSnippet itemAt(LatLng point) {
        if (mapboxMap == null) {
            return null;
        }
        PointF tap = mapboxMap.getProjection().toScreenLocation(point);
        float radius = TAP_RADIUS_DP * getResources().getDisplayMetrics().density;
        OoiSnippet nearest = null;
        double nearestDistance = radius;
        for (OoiSnippet item : mapData.getShownItems()) {
            if (item.getPoint() == null) {
                continue;
            }
            PointF screen = mapboxMap.getProjection().toScreenLocation(
                    new LatLng(item.getPoint().getLatitude(), item.getPoint().getLongitude()));
            double distance = Math.hypot(screen.x - tap.x, screen.y - tap.y);
            if (distance <= nearestDistance) {
                nearest = item;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    @Override
    public boolean onMapLongClick(@NonNull LatLng point) {
        return !mapLocked && mapListener != null && mapListener.onMapLongClick(this, point);
    }
}
