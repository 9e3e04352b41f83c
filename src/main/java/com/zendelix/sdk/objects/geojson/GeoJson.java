package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A GeoJSON geometry: its type, the coordinates and, for recorded tracks, a timestamp per coordinate.
 */
@JsonDeserialize(builder = GeoJson.Builder.class)
public class GeoJson implements Validatable {

    private final String mType;
    private final ApiLocation mPoint;
    private final List<ApiLocation> mCoordinates;
    private final List<Long> mTimestamps;
    private final BoundingBox mBbox;

    private GeoJson(Builder builder) {
        mType = builder.mType;
        mPoint = builder.mPoint;
        mCoordinates = CollectionUtils.safeCopy(builder.mCoordinates);
        mTimestamps = CollectionUtils.safeCopy(builder.mTimestamps);
        mBbox = builder.mBbox;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getType() {
        return mType;
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    public List<ApiLocation> getCoordinates() {
        return mCoordinates;
    }

    public List<Long> getTimestamps() {
        return mTimestamps;
    }

    public BoundingBox getBbox() {
        return mBbox;
    }

    /**
     * The coordinates of the geometry; an empty list without any.
     */
    public List<ApiLocation> joinedCoordinates() {
        return mCoordinates != null ? mCoordinates : java.util.Collections.emptyList();
    }

    /**
     * The timestamps (ms) of the coordinates; an empty list without any.
     */
    public List<Long> joinedTimestamps() {
        return mTimestamps != null ? mTimestamps : java.util.Collections.emptyList();
    }

    /**
     * This geometry as JSON text.
     */
    public String toJsonString() {
        try {
            return new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(this);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mType;
        private ApiLocation mPoint;
        private List<ApiLocation> mCoordinates;
        private List<Long> mTimestamps;
        private BoundingBox mBbox;

        public Builder() {
        }

        public Builder(GeoJson source) {
            mType = source.mType;
            mPoint = source.mPoint;
            mCoordinates = CollectionUtils.safeCopy(source.mCoordinates);
            mTimestamps = CollectionUtils.safeCopy(source.mTimestamps);
            mBbox = source.mBbox;
        }

        public GeoJson build() {
            return new GeoJson(this);
        }

        @JsonProperty("type")
        public Builder type(String type) {
            mType = type;
            return this;
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        @JsonProperty("coordinates")
        public Builder coordinates(List<ApiLocation> coordinates) {
            mCoordinates = coordinates;
            return this;
        }

        @JsonProperty("timestamps")
        public Builder timestamps(List<Long> timestamps) {
            mTimestamps = timestamps;
            return this;
        }

        @JsonProperty("bbox")
        public Builder bbox(BoundingBox bbox) {
            mBbox = bbox;
            return this;
        }
    }
}
