/*
 * An immutable GeoJSON feature collection that holds only its list of features. Jackson reads it
 * through Builder, which skips unknown keys, and newBuilder() starts a builder from the current
 * list.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A GeoJSON feature collection.
 */
@JsonDeserialize(builder = GeoJsonFeatureCollection.Builder.class)
public class GeoJsonFeatureCollection implements Validatable {

    private final List<GeoJsonFeature> mFeatures;

    private GeoJsonFeatureCollection(Builder builder) {
        // The builder's list goes through CollectionUtils.safeCopy before it is stored here.
        mFeatures = CollectionUtils.safeCopy(builder.mFeatures);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<GeoJsonFeature> getFeatures() {
        return mFeatures;
    }

    /**
     * Always true, whether the feature list is empty or not.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Unknown keys such as "type":"FeatureCollection" are ignored instead of failing the read,
     * since only "features" has a setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        private List<GeoJsonFeature> mFeatures;

        public Builder() {
        }

        public Builder(GeoJsonFeatureCollection source) {
            mFeatures = CollectionUtils.safeCopy(source.mFeatures);
        }

        public GeoJsonFeatureCollection build() {
            return new GeoJsonFeatureCollection(this);
        }

        @JsonProperty("features")
        public Builder features(List<GeoJsonFeature> features) {
            mFeatures = features;
            return this;
        }
    }
}
