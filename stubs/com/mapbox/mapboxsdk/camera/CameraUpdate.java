// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. A camera change, made by CameraUpdateFactory.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

    /** The position the camera of the given map takes for this change. */
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
