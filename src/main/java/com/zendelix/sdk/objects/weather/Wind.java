/*
 * Holds a wind reading as a speed and an Exposition for its direction, read by Jackson through the
 * Builder from the JSON properties speed and direction; build() copies both into the immutable
 * object, and newBuilder() copies them back into a fresh builder.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.ooi.Exposition;

/**
 * Wind speed (km/h) and the direction it comes from.
 */
@JsonDeserialize(builder = Wind.Builder.class)
public class Wind implements Validatable {

    private final double mSpeed;
    private final Exposition mDirection;

    private Wind(Builder builder) {
        mSpeed = builder.mSpeed;
        mDirection = builder.mDirection;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public double getSpeed() {
        return mSpeed;
    }

    /**
     * Null when the JSON had no direction; nothing here checks for it.
     */
    public Exposition getDirection() {
        return mDirection;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        /**
         * Speed defaults to 0.0 and direction to null when the JSON leaves them out, so a calm
         * wind and a missing reading give the same speed.
         */
        private double mSpeed;
        private Exposition mDirection;

        public Builder() {
        }

        public Builder(Wind source) {
            mSpeed = source.mSpeed;
            mDirection = source.mDirection;
        }

        public Wind build() {
            return new Wind(this);
        }

        @JsonProperty("speed")
        public Builder speed(double speed) {
            mSpeed = speed;
            return this;
        }

        @JsonProperty("direction")
        public Builder direction(Exposition direction) {
            mDirection = direction;
            return this;
        }
    }
}
