package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Validatable;

/**
 * A GeoJSON point.
 */
@JsonDeserialize(builder = Point.Builder.class)
public class Point implements Validatable {

    private final ApiLocation mCoordinates;

    private Point(Builder builder) {
        mCoordinates = builder.mCoordinates;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public ApiLocation getCoordinates() {
        return mCoordinates;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private ApiLocation mCoordinates;

        public Builder() {
        }

        public Builder(Point source) {
            mCoordinates = source.mCoordinates;
        }

        public Point build() {
            return new Point(this);
        }

        @JsonProperty("coordinates")
        public Builder coordinates(ApiLocation coordinates) {
            mCoordinates = coordinates;
            return this;
        }
    }
}
