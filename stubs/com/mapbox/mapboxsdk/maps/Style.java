// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. A style keeps its sources, layers (bottom to
// top) and images by id. Loading reads the style JSON, given or from a local (file:// or asset://)
// URI, for its sources (GeoJSON data is kept) and layers (type, source, zoom range, layout and paint
// properties); a remote style is not fetched and loads empty.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;

import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {

    private final Builder builder;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private boolean fullyLoaded;

    Style(Builder builder) {
        this.builder = builder;
    }

    public String getUri() {
        return builder.uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void addSource(Source source) {
        // Replaces any source with the same id; the SDK's addSource throws
        // CannotAddSourceException for an id already in the style.
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public boolean removeSource(String id) {
        return sources.remove(id) != null;
    }

    /** Adds the layer on top; a layer with the same id is replaced. */
    public void addLayer(Layer layer) {
        // This removal lets a same-id layer give way without error; the SDK's addLayer throws
        // CannotAddLayerException instead.
        removeLayer(layer.getId());
        layers.add(layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public boolean removeLayer(String id) {
        return layers.remove(getLayer(id));
    }

    public void addImage(String id, Bitmap image) {
        images.put(id, image);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public void removeImage(String id) {
        images.remove(id);
    }

    List<Layer> layers() {
        return layers;
    }

    void unload() {
        fullyLoaded = false;
    }

    void load(Context context) {
        String json = builder.json != null ? builder.json : readLocal(context, builder.uri);
        if (json != null) {
            try {
                read(new JSONObject(json));
            } catch (JSONException e) {
                // A style that cannot be read loads empty.
            }
        }
        fullyLoaded = true;
    }

    private void read(JSONObject root) throws JSONException {
        JSONObject sourcesJson = root.optJSONObject("sources");
        if (sourcesJson != null) {
            for (Iterator<String> ids = sourcesJson.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject source = sourcesJson.getJSONObject(id);
                JSONObject data = source.optJSONObject("data");
                // Keeps inline data only as a FeatureCollection; a data URL, a lone Feature or a
                // geometry leaves the source empty, though the SDK loads each.
                if ("geojson".equals(source.optString("type")) && data != null
                        && "FeatureCollection".equals(data.optString("type"))) {
                    addSource(new GeoJsonSource(id, FeatureCollection.fromJson(data.toString())));
                } else if ("geojson".equals(source.optString("type"))) {
                    addSource(new GeoJsonSource(id));
                } else {
                    // Vector, raster and other sources become a bare Source, not the SDK's
                    // VectorSource, RasterSource and like classes.
                    addSource(new Source(id));
                }
            }
        }
        JSONArray layersJson = root.optJSONArray("layers");
        for (int i = 0; layersJson != null && i < layersJson.length(); i++) {
            JSONObject json = layersJson.getJSONObject(i);
            String id = json.getString("id");
            String sourceId = json.optString("source", null);
            String type = json.optString("type");
            // Circle, raster, background and other types become a plain Layer, where the SDK
            // builds its CircleLayer, RasterLayer and the like.
            Layer layer = "symbol".equals(type) ? new SymbolLayer(id, sourceId)
                    : "line".equals(type) ? new LineLayer(id, sourceId)
                    : "fill".equals(type) ? new FillLayer(id, sourceId)
                    : new Layer(id, sourceId);
            layer.setMinZoom((float) json.optDouble("minzoom", 0.0));
            layer.setMaxZoom((float) json.optDouble("maxzoom", 24.0));
            for (String group : new String[] {"layout", "paint"}) {
                JSONObject properties = json.optJSONObject(group);
                if (properties == null) {
                    continue;
                }
                for (Iterator<String> names = properties.keys(); names.hasNext(); ) {
                    String name = names.next();
                    layer.setProperties(new PropertyValue<>(name, properties.get(name)));
                }
            }
            addLayer(layer);
        }
    }

    private static String readLocal(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = uri.startsWith("asset://") ? context.getAssets().open(uri.substring("asset://".length()))
                : uri.startsWith("file://") ? new FileInputStream(uri.substring("file://".length())) : null) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        private String uri;
        private String json;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder fromJson(String json) {
            this.json = json;
            return this;
        }
    }
}
