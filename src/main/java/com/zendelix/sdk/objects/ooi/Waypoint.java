/*
 * Describes one point along a route: a title, a location and an optional icon. It is assembled
 * through the nested Builder, which Jackson uses for the JSON properties title, point and icon. A
 * built instance's own fields cannot change, and newBuilder() carries all three values into a new
 * Builder for making a changed copy.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Validatable;

/**
 * A waypoint of a route.
 */
@JsonDeserialize(builder = Waypoint.Builder.class)
public class Waypoint implements Validatable {

    private final String mTitle;
    private final ApiLocation mPoint;
    /**
     * Null when the JSON has no icon, because the builder then leaves the field unset.
     */
    private final WaypointIcon mIcon;

    private Waypoint(Builder builder) {
        mTitle = builder.mTitle;
        mPoint = builder.mPoint;
        mIcon = builder.mIcon;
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

    public WaypointIcon getIcon() {
        return mIcon;
    }

    @Override
    public boolean isValid() {
        // Returns true even when point is null, so a waypoint without a location passes this
        // check.
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private ApiLocation mPoint;
        private WaypointIcon mIcon;

        public Builder() {
        }

        public Builder(Waypoint source) {
            mTitle = source.mTitle;
            mPoint = source.mPoint;
            mIcon = source.mIcon;
        }

        public Waypoint build() {
            return new Waypoint(this);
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

        @JsonProperty("icon")
        public Builder icon(WaypointIcon icon) {
            mIcon = icon;
            return this;
        }
    }
}
