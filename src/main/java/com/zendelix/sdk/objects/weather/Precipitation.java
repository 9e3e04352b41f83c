/*
 * Immutable precipitation values read from JSON through the Builder's "probability", "rain" and
 * "snow" setters, with newBuilder() giving a preloaded Builder for changed copies. All three are
 * primitives, so any absent property reads as 0 and no value is range-checked; isValid() accepts
 * every state.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Precipitation: probability (%), rain and snow (mm, cm).
 */
@JsonDeserialize(builder = Precipitation.Builder.class)
public class Precipitation implements Validatable {

    private final int mProbability;
    /**
     * Rain and snow are doubles, so fractional amounts such as 0.4 are kept; probability is a
     * whole number.
     */
    private final double mRain;
    private final double mSnow;

    private Precipitation(Builder builder) {
        mProbability = builder.mProbability;
        mRain = builder.mRain;
        mSnow = builder.mSnow;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getProbability() {
        return mProbability;
    }

    public double getRain() {
        return mRain;
    }

    public double getSnow() {
        return mSnow;
    }

    @Override
    public boolean isValid() {
        // Always true, even for a negative amount or a probability above 100.
        return true;
    }

    public static final class Builder {

        /**
         * Primitive fields default to 0, so a builder with no setter calls builds all-zero
         * precipitation.
         */
        private int mProbability;
        private double mRain;
        private double mSnow;

        public Builder() {
        }

        public Builder(Precipitation source) {
            mProbability = source.mProbability;
            mRain = source.mRain;
            mSnow = source.mSnow;
        }

        public Precipitation build() {
            return new Precipitation(this);
        }

        @JsonProperty("probability")
        public Builder probability(int probability) {
            mProbability = probability;
            return this;
        }

        @JsonProperty("rain")
        public Builder rain(double rain) {
            mRain = rain;
            return this;
        }

        @JsonProperty("snow")
        public Builder snow(double snow) {
            mSnow = snow;
            return this;
        }
    }
}
