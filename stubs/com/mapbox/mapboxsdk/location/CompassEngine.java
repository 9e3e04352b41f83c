// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. A source of compass headings (the app gives its own).
package com.mapbox.mapboxsdk.location;

public interface CompassEngine {

    void addCompassListener(CompassListener compassListener);

    void removeCompassListener(CompassListener compassListener);

    float getLastHeading();
}
