/*
 * Holds the forecast of a place: its location, the base URL for icons, the conditions now and a
 * list of WeatherDay entries. Jackson fills the Builder from the JSON properties point,
 * iconBaseUrl, current and days, and build() makes the instance. The days list is copied both when
 * building and when newBuilder() starts from an existing forecast, so neither side sees the
 * other's later changes to it.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The weather at a place: now and for the next days; icons are loaded below the base URL.
 */
@JsonDeserialize(builder = WeatherForecast.Builder.class)
public class WeatherForecast implements Validatable {

    private final ApiLocation mPoint;
    private final String mIconBaseUrl;
    private final WeatherConditions mCurrent;
    private final List<WeatherDay> mDays;

    private WeatherForecast(Builder builder) {
        mPoint = builder.mPoint;
        mIconBaseUrl = builder.mIconBaseUrl;
        mCurrent = builder.mCurrent;
        // safeCopy turns a null list into an empty one and otherwise stores an unmodifiable copy,
        // so getDays() never returns null.
        mDays = CollectionUtils.safeCopy(builder.mDays);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    public String getIconBaseUrl() {
        return mIconBaseUrl;
    }

    public WeatherConditions getCurrent() {
        return mCurrent;
    }

    /**
     * The list is unmodifiable, so adding to it throws UnsupportedOperationException; change the
     * days through newBuilder() instead.
     */
    public List<WeatherDay> getDays() {
        return mDays;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private ApiLocation mPoint;
        private String mIconBaseUrl;
        private WeatherConditions mCurrent;
        private List<WeatherDay> mDays;

        public Builder() {
        }

        public Builder(WeatherForecast source) {
            mPoint = source.mPoint;
            mIconBaseUrl = source.mIconBaseUrl;
            mCurrent = source.mCurrent;
            // The builder gets its own copy of the days, which build() copies once more.
            mDays = CollectionUtils.safeCopy(source.mDays);
        }

        public WeatherForecast build() {
            return new WeatherForecast(this);
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        @JsonProperty("iconBaseUrl")
        public Builder iconBaseUrl(String iconBaseUrl) {
            mIconBaseUrl = iconBaseUrl;
            return this;
        }

        @JsonProperty("current")
        public Builder current(WeatherConditions current) {
            mCurrent = current;
            return this;
        }

        @JsonProperty("days")
        public Builder days(List<WeatherDay> days) {
            // Stores the caller's list as it is; the copy is made in build(), so changes to this
            // list before build() still show in the result.
            mDays = days;
            return this;
        }
    }
}
