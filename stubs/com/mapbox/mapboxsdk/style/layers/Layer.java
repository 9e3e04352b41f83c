// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. A style layer: the source it shows, its zoom
// range and its properties by name ("visibility" "none" hides it).
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public class Layer {

    private final String id;
    private final String sourceId;
    private float minZoom = 0f;
    private float maxZoom = 24f;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();

    public Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    /** The property set under the name, or null. */
    public PropertyValue<?> getProperty(String name) {
        return properties.get(name);
    }

    /** Whether the layer shows its source's features at the zoom. */
    public boolean isShownAt(double zoom) {
        PropertyValue<?> visibility = properties.get("visibility");
        return zoom >= minZoom && zoom < maxZoom && (visibility == null || !"none".equals(visibility.value));
    }
}
