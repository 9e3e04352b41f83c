/*
 * An immutable GeoJSON feature pairing a geometry with its properties. The properties stay a raw
 * Jackson JsonNode, so any JSON shape under "properties" is kept without a fixed class. Jackson
 * builds instances through Builder, and newBuilder() prefills a builder from an existing feature.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A GeoJSON feature: a geometry with its properties (kept as the JSON tree).
 */
@JsonDeserialize(builder = GeoJsonFeature.Builder.class)
public class GeoJsonFeature implements Validatable {

    private final GeoJson mGeometry;
    /**
     * A JsonNode tree, so properties of any shape are kept as read and must be walked by the
     * caller.
     */
    private final JsonNode mProperties;

    private GeoJsonFeature(Builder builder) {
        mGeometry = builder.mGeometry;
        mProperties = builder.mProperties;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public GeoJson getGeometry() {
        return mGeometry;
    }

    public JsonNode getProperties() {
        return mProperties;
    }

    /**
     * Always true; a feature with no geometry still passes.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Unknown keys are skipped instead of failing the read, so keys such as the GeoJSON
     * "type":"Feature" need no setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private GeoJson mGeometry;
        private JsonNode mProperties;

        public Builder() {
        }

        public Builder(GeoJsonFeature source) {
            mGeometry = source.mGeometry;
            mProperties = source.mProperties;
        }

        public GeoJsonFeature build() {
            return new GeoJsonFeature(this);
        }

        @JsonProperty("geometry")
        public Builder geometry(GeoJson geometry) {
            mGeometry = geometry;
            return this;
        }

        @JsonProperty("properties")
        public Builder properties(JsonNode properties) {
            mProperties = properties;
            return this;
        }
    }
}
