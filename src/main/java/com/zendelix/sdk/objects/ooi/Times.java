/*
 * Immutable record of a track's start time and time zone, both kept as raw strings. Jackson builds
 * it through the nested Builder, and isValid accepts any content.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * When a track was recorded.
 */
@JsonDeserialize(builder = Times.Builder.class)
public class Times implements Validatable {

    /**
     * Stored unparsed. Nothing here checks its format or combines it with mTimezone, so a caller
     * needing a point in time has to parse both strings itself.
     */
    private final String mStartTime;
    private final String mTimezone;

    private Times(Builder builder) {
        mStartTime = builder.mStartTime;
        mTimezone = builder.mTimezone;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getTimezone() {
        return mTimezone;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mStartTime;
        private String mTimezone;

        public Builder() {
        }

        /**
         * Both fields are strings, so the seeded Builder shares no mutable state with source.
         */
        public Builder(Times source) {
            mStartTime = source.mStartTime;
            mTimezone = source.mTimezone;
        }

        /**
         * Each call returns a new Times, so one Builder can produce several values with different
         * start times.
         */
        public Times build() {
            return new Times(this);
        }

        @JsonProperty("startTime")
        public Builder startTime(String startTime) {
            mStartTime = startTime;
            return this;
        }

        @JsonProperty("timezone")
        public Builder timezone(String timezone) {
            mTimezone = timezone;
            return this;
        }
    }
}
