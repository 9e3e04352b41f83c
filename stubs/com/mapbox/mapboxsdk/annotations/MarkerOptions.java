// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. What a marker is made from.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public Marker getMarker() {
        return new Marker(position, title);
    }
}
