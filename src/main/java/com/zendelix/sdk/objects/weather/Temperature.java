/*
 * An immutable pair of a day's high and low temperature that Jackson reads from JSON through its
 * Builder: the JSON properties "high" and "low" go to the builder setters of those names, and
 * build() copies the builder's values into a new instance. newBuilder() starts a builder from an
 * existing instance, so a changed copy can be made while the original stays as it is.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Temperatures in deg C.
 */
@JsonDeserialize(builder = Temperature.Builder.class)
public class Temperature implements Validatable {

    private final double mHigh;
    private final double mLow;

    private Temperature(Builder builder) {
        mHigh = builder.mHigh;
        mLow = builder.mLow;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public double getHigh() {
        return mHigh;
    }

    public double getLow() {
        return mLow;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        /**
         * Both stay 0.0 when the JSON lacks their property, so a missing value reads as 0 degrees.
         */
        private double mHigh;
        private double mLow;

        public Builder() {
        }

        public Builder(Temperature source) {
            mHigh = source.mHigh;
            mLow = source.mLow;
        }

        public Temperature build() {
            return new Temperature(this);
        }

        @JsonProperty("high")
        public Builder high(double high) {
            mHigh = high;
            return this;
        }

        @JsonProperty("low")
        public Builder low(double low) {
            mLow = low;
            return this;
        }
    }
}
