// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. Hears heading and accuracy changes of a compass engine.
package com.mapbox.mapboxsdk.location;

public interface CompassListener {

    /** The heading in degrees from north. */
    void onCompassChanged(float userHeading);

    void onCompassAccuracyChange(int compassStatus);
}
