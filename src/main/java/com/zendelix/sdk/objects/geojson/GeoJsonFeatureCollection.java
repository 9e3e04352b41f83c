package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A GeoJSON feature collection, kept as the JSON tree.
 */
@JsonDeserialize(builder = GeoJsonFeatureCollection.Builder.class)
public class GeoJsonFeatureCollection implements Validatable {

    private final JsonNode mFeatures;

    private GeoJsonFeatureCollection(Builder builder) {
        mFeatures = builder.mFeatures;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public JsonNode getFeatures() {
        return mFeatures;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private JsonNode mFeatures;

        public Builder() {
        }

        public Builder(GeoJsonFeatureCollection source) {
            mFeatures = source.mFeatures;
        }

        public GeoJsonFeatureCollection build() {
            return new GeoJsonFeatureCollection(this);
        }

        @JsonProperty("features")
        public Builder features(JsonNode features) {
            mFeatures = features;
            return this;
        }
    }
}
