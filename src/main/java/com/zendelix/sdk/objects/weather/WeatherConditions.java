/*
 * Groups the weather values of one moment or day, each part held by its own object, and is read by
 * Jackson through the Builder: the JSON properties temperature, precipitation, wind, clouds and
 * main each fill the builder field of that name, and build() hands all five to the private
 * constructor. newBuilder() puts the five references into a fresh builder, so a variant can
 * replace one part while the other parts stay shared with the original.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Weather values for a time: temperature (deg C), precipitation, wind, clouds, sun.
 */
@JsonDeserialize(builder = WeatherConditions.Builder.class)
public class WeatherConditions implements Validatable {

    private final Temperature mTemperature;
    private final Precipitation mPrecipitation;
    private final Wind mWind;
    private final Clouds mClouds;
    private final WeatherMain mMain;

    private WeatherConditions(Builder builder) {
        mTemperature = builder.mTemperature;
        mPrecipitation = builder.mPrecipitation;
        mWind = builder.mWind;
        mClouds = builder.mClouds;
        mMain = builder.mMain;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Temperature getTemperature() {
        return mTemperature;
    }

    public Precipitation getPrecipitation() {
        return mPrecipitation;
    }

    public Wind getWind() {
        return mWind;
    }

    public Clouds getClouds() {
        return mClouds;
    }

    public WeatherMain getMain() {
        return mMain;
    }

    @Override
    public boolean isValid() {
        // Checks nothing: conditions whose parts are all null still count as valid.
        return true;
    }

    public static final class Builder {

        /**
         * Any of these stays null when the JSON lacks its property, and the matching getter then
         * returns null, so callers have to check each part.
         */
        private Temperature mTemperature;
        private Precipitation mPrecipitation;
        private Wind mWind;
        private Clouds mClouds;
        private WeatherMain mMain;

        public Builder() {
        }

        /**
         * Copies the references only; the part objects themselves are shared between the source
         * and anything built from this builder.
         */
        public Builder(WeatherConditions source) {
            mTemperature = source.mTemperature;
            mPrecipitation = source.mPrecipitation;
            mWind = source.mWind;
            mClouds = source.mClouds;
            mMain = source.mMain;
        }

        public WeatherConditions build() {
            return new WeatherConditions(this);
        }

        @JsonProperty("temperature")
        public Builder temperature(Temperature temperature) {
            mTemperature = temperature;
            return this;
        }

        @JsonProperty("precipitation")
        public Builder precipitation(Precipitation precipitation) {
            mPrecipitation = precipitation;
            return this;
        }

        @JsonProperty("wind")
        public Builder wind(Wind wind) {
            mWind = wind;
            return this;
        }

        @JsonProperty("clouds")
        public Builder clouds(Clouds clouds) {
            mClouds = clouds;
            return this;
        }

        @JsonProperty("main")
        public Builder main(WeatherMain main) {
            mMain = main;
            return this;
        }
    }
}
