/*
 * An immutable GeoJSON geometry or feature collection: a type string, coordinates, optional
 * per-coordinate timestamps, a bounding box and features. A self-typed BaseBuilder holds the
 * setters, so a subclass such as Point can reuse them and still get its own builder type back from
 * each call. The protected constructor reads a BaseBuilder, so the built object takes its state
 * from whichever builder is used. Read helpers give the first coordinate and null-free lists,
 * toJsonString() writes the object back out through Jackson, and isValid() needs a type plus at
 * least one coordinate or feature.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * A GeoJSON geometry: its type, the coordinates and, for recorded tracks, a timestamp (ms) per
 * coordinate.
 */
@JsonDeserialize(builder = GeoJson.Builder.class)
public class GeoJson implements Validatable {

    private final String mType;
    private final List<ApiLocation> mCoordinates;
    private final List<Long> mTimestamps;
    private final BoundingBox mBbox;
    private final List<GeoJsonFeature> mFeatures;

    /**
     * Protected and typed on BaseBuilder, so a subclass constructor can pass its own builder
     * through super(builder).
     */
    protected GeoJson(BaseBuilder<?, ?> builder) {
        mType = builder.mType;
        mCoordinates = CollectionUtils.safeCopy(builder.mCoordinates);
        mTimestamps = CollectionUtils.safeCopy(builder.mTimestamps);
        mBbox = builder.mBbox;
        mFeatures = CollectionUtils.safeCopy(builder.mFeatures);
    }

    /**
     * Typed as BaseBuilder rather than Builder, so callers chain the shared setters and call
     * build() without naming the concrete builder.
     */
    public static BaseBuilder<?, ? extends GeoJson> builder() {
        return new Builder();
    }

    /**
     * Always returns a plain Builder here, so build() on it gives a GeoJson; Point overrides this
     * to keep its own type.
     */
    public BaseBuilder<?, ? extends GeoJson> newBuilder() {
        return new Builder(this);
    }

    public BoundingBox getBbox() {
        return mBbox;
    }

    /**
     * The features of a feature collection; empty for a plain geometry.
     */
    public List<GeoJsonFeature> getFeatures() {
        return mFeatures;
    }

    public List<ApiLocation> getCoordinates() {
        return mCoordinates;
    }

    /**
     * The first coordinate, for example the position of a point; null without coordinates.
     */
    @JsonIgnore
    public ApiLocation getPoint() {
        // For coordinates [a, b] this returns a; for null or an empty list it returns null.
        // JsonIgnore keeps this getter out of the JSON, so the first coordinate is not written
        // twice.
        return mCoordinates != null && !mCoordinates.isEmpty() ? mCoordinates.get(0) : null;
    }

    public List<Long> getTimestamps() {
        return mTimestamps;
    }

    public String getType() {
        return mType;
    }

    /**
     * The coordinates of the geometry; an empty list without any.
     */
    public List<ApiLocation> joinedCoordinates() {
        // Returns the held list itself when it is not null, so callers can loop without a null
        // check.
        return mCoordinates != null ? mCoordinates : Collections.emptyList();
    }

    /**
     * The timestamps of the coordinates; an empty list without any.
     */
    public List<Long> joinedTimestamps() {
        return mTimestamps != null ? mTimestamps : Collections.emptyList();
    }

    /**
     * This geometry as JSON text.
     */
    public String toJsonString() {
        try {
            // A new ObjectMapper is made on each call and writes the object through its
            // get-prefixed getters; joinedCoordinates() and joinedTimestamps() are not named like
            // getters and so add no keys.
            return new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // Jackson's checked exception is wrapped in an unchecked one, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Valid with a type and at least one coordinate or feature.
     */
    @Override
    public boolean isValid() {
        // Example: type "Point" with one coordinate gives true; type "Point" with empty
        // coordinates and no features gives false; any null type gives false.
        return mType != null && ((mCoordinates != null && !mCoordinates.isEmpty())
                || (mFeatures != null && !mFeatures.isEmpty()));
    }

    /**
     * Self-typed so that chained setters return the concrete builder type via self().
     */
    public abstract static class BaseBuilder<T extends BaseBuilder<T, V>, V extends GeoJson> {

        private String mType;
        private List<ApiLocation> mCoordinates;
        private List<Long> mTimestamps;
        private BoundingBox mBbox;
        private List<GeoJsonFeature> mFeatures;

        public BaseBuilder() {
        }

        /**
         * Starts a builder from an existing geometry, so a caller can change one field and build
         * again.
         */
        public BaseBuilder(GeoJson source) {
            mType = source.mType;
            mCoordinates = CollectionUtils.safeCopy(source.mCoordinates);
            mTimestamps = CollectionUtils.safeCopy(source.mTimestamps);
            mBbox = source.mBbox;
            mFeatures = CollectionUtils.safeCopy(source.mFeatures);
        }

        @JsonProperty("bbox")
        public T bbox(BoundingBox bbox) {
            mBbox = bbox;
            return self();
        }

        @JsonProperty("coordinates")
        public T coordinates(List<ApiLocation> coordinates) {
            mCoordinates = coordinates;
            return self();
        }

        @JsonProperty("features")
        public T features(List<GeoJsonFeature> features) {
            mFeatures = features;
            return self();
        }

        @JsonProperty("timestamps")
        public T timestamps(List<Long> timestamps) {
            mTimestamps = timestamps;
            return self();
        }

        @JsonProperty("type")
        public T type(String type) {
            mType = type;
            return self();
        }

        /**
         * Each setter ends with self(), so the subclass decides which builder type chained calls
         * return.
         */
        public abstract T self();

        public abstract V build();
    }

    public static final class Builder extends BaseBuilder<Builder, GeoJson> {

        public Builder() {
        }

        public Builder(GeoJson source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        /**
         * Builds a plain GeoJson whatever the type string says, even "Point".
         */
        @Override
        public GeoJson build() {
            return new GeoJson(this);
        }
    }
}
