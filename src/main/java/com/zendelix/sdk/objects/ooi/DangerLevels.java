/*
 * Stores avalanche danger levels above and below an altitude. Jackson builds it through the
 * Builder setters keyed top, bottom and altitude, followed by build.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Danger levels 1 to 5 above and below the altitude (m); null altitude means the whole slope.
 */
@JsonDeserialize(builder = DangerLevels.Builder.class)
public class DangerLevels implements Validatable {

    /**
     * These are primitive ints, so a missing top or bottom key leaves that level at 0. Values are
     * stored as given, without a range check.
     */
    private final int mTop;
    private final int mBottom;
    /**
     * A boxed Integer, so that an absent altitude can be kept as null, meaning the whole slope.
     * For example, altitude 2000 with top 3 and bottom 2 gives level 3 above 2000 m and level 2
     * below it.
     */
    private final Integer mAltitude;

    private DangerLevels(Builder builder) {
        mTop = builder.mTop;
        mBottom = builder.mBottom;
        mAltitude = builder.mAltitude;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getTop() {
        return mTop;
    }

    public int getBottom() {
        return mBottom;
    }

    public Integer getAltitude() {
        return mAltitude;
    }

    /**
     * Returns true without checking the levels or the altitude.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private int mTop;
        private int mBottom;
        private Integer mAltitude;

        public Builder() {
        }

        public Builder(DangerLevels source) {
            mTop = source.mTop;
            mBottom = source.mBottom;
            mAltitude = source.mAltitude;
        }

        public DangerLevels build() {
            return new DangerLevels(this);
        }

        @JsonProperty("top")
        public Builder top(int top) {
            mTop = top;
            return this;
        }

        @JsonProperty("bottom")
        public Builder bottom(int bottom) {
            mBottom = bottom;
            return this;
        }

        @JsonProperty("altitude")
        public Builder altitude(Integer altitude) {
            mAltitude = altitude;
            return this;
        }
    }
}
