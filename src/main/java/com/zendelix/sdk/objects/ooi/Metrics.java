/*
 * Bundles a route's length, speed, Duration and Elevation. Jackson deserializes it through
 * Builder, invoking the setter for each property present and then build(); nested "duration" and
 * "elevation" objects go through those classes' own builders. newBuilder() returns a Builder
 * holding the current values, for edited copies.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Length (m), speed (km/h), duration and elevation of a route.
 */
@JsonDeserialize(builder = Metrics.Builder.class)
public class Metrics implements Validatable {

    /**
     * Primitive length and speed default to 0 and 0.0 when absent from the JSON, while duration
     * and elevation default to null; for example {"length":12500,"speed":4.2} builds length 12500,
     * speed 4.2 and a null Duration and Elevation.
     */
    private final int mLength;
    private final double mSpeed;
    private final Duration mDuration;
    private final Elevation mElevation;

    private Metrics(Builder builder) {
        mLength = builder.mLength;
        mSpeed = builder.mSpeed;
        mDuration = builder.mDuration;
        mElevation = builder.mElevation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getLength() {
        return mLength;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public Duration getDuration() {
        return mDuration;
    }

    public Elevation getElevation() {
        return mElevation;
    }

    @Override
    public boolean isValid() {
        // Returns true without looking at any field.
        return true;
    }

    public static final class Builder {

        private int mLength;
        private double mSpeed;
        private Duration mDuration;
        private Elevation mElevation;

        public Builder() {
        }

        public Builder(Metrics source) {
            mLength = source.mLength;
            mSpeed = source.mSpeed;
            // The Duration and Elevation are shared by reference between the source and the new
            // Builder, not copied.
            mDuration = source.mDuration;
            mElevation = source.mElevation;
        }

        public Metrics build() {
            return new Metrics(this);
        }

        @JsonProperty("length")
        public Builder length(int length) {
            mLength = length;
            return this;
        }

        @JsonProperty("speed")
        public Builder speed(double speed) {
            mSpeed = speed;
            return this;
        }

        @JsonProperty("duration")
        public Builder duration(Duration duration) {
            mDuration = duration;
            return this;
        }

        @JsonProperty("elevation")
        public Builder elevation(Elevation elevation) {
            mElevation = elevation;
            return this;
        }
    }
}
