package mapsource;

import java.util.HashMap;

// zoom parameter map represented by a hash map.
public class ZoomParams extends HashMap<String,Object> {


    // define maximum zoom level for source
    public ZoomParams setMaxZoom (int maxzoom) {
        // Stored boxed as Integer under the "maxzoom" key; returning this lets setters chain.
        put("maxzoom", maxzoom);
        return this;
    }


}
