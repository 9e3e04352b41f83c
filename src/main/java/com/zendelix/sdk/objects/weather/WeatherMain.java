/*
 * Wraps the single value hoursOfSun, which Jackson sets through Builder.hoursOfSun from the JSON
 * property of that name before build() makes the immutable object; newBuilder() starts a builder
 * holding the current value.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Main values of a day, such as the hours of sun.
 */
@JsonDeserialize(builder = WeatherMain.Builder.class)
public class WeatherMain implements Validatable {

    private final double mHoursOfSun;

    private WeatherMain(Builder builder) {
        mHoursOfSun = builder.mHoursOfSun;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public double getHoursOfSun() {
        return mHoursOfSun;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        /**
         * Stays 0.0 when the JSON lacks hoursOfSun, so a missing value reads the same as a day
         * without sun.
         */
        private double mHoursOfSun;

        public Builder() {
        }

        public Builder(WeatherMain source) {
            mHoursOfSun = source.mHoursOfSun;
        }

        public WeatherMain build() {
            return new WeatherMain(this);
        }

        @JsonProperty("hoursOfSun")
        public Builder hoursOfSun(double hoursOfSun) {
            mHoursOfSun = hoursOfSun;
            return this;
        }
    }
}
