/*
 * Describes a named zone as a centre ApiLocation plus a distance. Jackson builds it through
 * Builder's "title", "point" and "distance" setters followed by build(), and newBuilder() copies
 * all three values into a new Builder. Nothing here computes with the distance; it is stored as
 * received.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Validatable;

/**
 * An area around a place in which the user's tracks are hidden (distance in meters).
 */
@JsonDeserialize(builder = PrivateZone.Builder.class)
public class PrivateZone implements Validatable {

    private final String mTitle;
    private final ApiLocation mPoint;
    /**
     * Primitive int: a zone whose JSON lacks "distance" gets 0 metres, not null.
     */
    private final int mDistance;

    private PrivateZone(Builder builder) {
        mTitle = builder.mTitle;
        mPoint = builder.mPoint;
        mDistance = builder.mDistance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    public int getDistance() {
        return mDistance;
    }

    @Override
    public boolean isValid() {
        // Returns true without checking that a point is set or that the distance is positive.
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private ApiLocation mPoint;
        private int mDistance;

        public Builder() {
        }

        public Builder(PrivateZone source) {
            mTitle = source.mTitle;
            // The ApiLocation is shared by reference between this zone and the new Builder.
            mPoint = source.mPoint;
            mDistance = source.mDistance;
        }

        public PrivateZone build() {
            return new PrivateZone(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        @JsonProperty("distance")
        public Builder distance(int distance) {
            mDistance = distance;
            return this;
        }
    }
}
