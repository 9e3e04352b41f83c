package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A base map and how it is drawn.
 */
@JsonDeserialize(builder = BaseMap.Builder.class)
public class BaseMap extends IdObject {

    private final String mTitle;
    private final BaseMap.MapType mMapType;

    private BaseMap(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mMapType = builder.mMapType;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public BaseMap.MapType getMapType() {
        return mMapType;
    }

    /**
     * How a map is drawn.
     */
    public enum MapType {
        @JsonProperty("raster") RASTER("raster"),
        @JsonProperty("vector") VECTOR("vector");

        public final String mRawValue;

        MapType(String rawValue) {
            mRawValue = rawValue;
        }
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, BaseMap> {

        private String mTitle;
        private BaseMap.MapType mMapType;

        public Builder() {
        }

        public Builder(BaseMap source) {
            super(source);
            mTitle = source.mTitle;
            mMapType = source.mMapType;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public BaseMap build() {
            return new BaseMap(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("mapType")
        public Builder mapType(BaseMap.MapType mapType) {
            mMapType = mapType;
            return this;
        }
    }
}
