/*
 * Holds one day of a forecast: its labels (title, weekday, date string, weekend flag) and the
 * WeatherConditions expected for it. Jackson builds it through the Builder, one setter per JSON
 * property, and build() passes the builder to the private constructor, which copies each field.
 * newBuilder() goes the other way, starting a builder from the day's current values.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The forecast of one day; the date is ISO 8601.
 */
@JsonDeserialize(builder = WeatherDay.Builder.class)
public class WeatherDay implements Validatable {

    private final String mTitle;
    private final String mWeekday;
    /**
     * Kept as the raw string from the JSON; nothing here parses or checks it.
     */
    private final String mDate;
    private final boolean mIsWeekend;
    private final WeatherConditions mForecast;

    private WeatherDay(Builder builder) {
        mTitle = builder.mTitle;
        mWeekday = builder.mWeekday;
        mDate = builder.mDate;
        mIsWeekend = builder.mIsWeekend;
        mForecast = builder.mForecast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * The day's title, such as "Today"; a day without one is titled by its weekday (the weather
     * screen shows such a day by its date).
     */
    public String getTitle() {
        // Example: title null and weekday "Monday" give "Monday"; a title "Today" wins over any
        // weekday; with both null the result is null.
        return mTitle != null ? mTitle : mWeekday;
    }

    public String getWeekday() {
        return mWeekday;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Keeps the JSON name isWeekend when the object is written out, since Jackson would otherwise
     * derive the name weekend from an is-getter, and BundleUtils.get could then not read the value
     * back into the builder.
     */
    @JsonProperty("isWeekend")
    public boolean isWeekend() {
        return mIsWeekend;
    }

    public WeatherConditions getForecast() {
        return mForecast;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private String mWeekday;
        private String mDate;
        /**
         * Defaults to false when the JSON has no isWeekend.
         */
        private boolean mIsWeekend;
        private WeatherConditions mForecast;

        public Builder() {
        }

        public Builder(WeatherDay source) {
            mTitle = source.mTitle;
            mWeekday = source.mWeekday;
            mDate = source.mDate;
            mIsWeekend = source.mIsWeekend;
            mForecast = source.mForecast;
        }

        public WeatherDay build() {
            return new WeatherDay(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("weekday")
        public Builder weekday(String weekday) {
            mWeekday = weekday;
            return this;
        }

        @JsonProperty("date")
        public Builder date(String date) {
            mDate = date;
            return this;
        }

        @JsonProperty("isWeekend")
        public Builder isWeekend(boolean isWeekend) {
            mIsWeekend = isWeekend;
            return this;
        }

        @JsonProperty("forecast")
        public Builder forecast(WeatherConditions forecast) {
            mForecast = forecast;
            return this;
        }
    }
}
