/*
 * Wraps a single icon name taken from the nested Name enum. It is built through its Builder, which
 * Jackson fills from the JSON property name.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * An icon a waypoint can carry.
 */
@JsonDeserialize(builder = WaypointIcon.Builder.class)
public class WaypointIcon implements Validatable {

    private final WaypointIcon.Name mName;

    private WaypointIcon(Builder builder) {
        mName = builder.mName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public WaypointIcon.Name getName() {
        return mName;
    }

    /**
     * The waypoint icons.
     */
    public enum Name {
        /**
         * The JSON value flag maps to FLAG through the JsonProperty annotation. FLAG is the only
         * constant, so flag is the only name this enum maps.
         */
        @JsonProperty("flag") FLAG("flag");

        /**
         * Holds the same text as the JSON name, for code that needs the wire string without going
         * through Jackson.
         */
        public final String mRawValue;

        Name(String rawValue) {
            mRawValue = rawValue;
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private WaypointIcon.Name mName;

        public Builder() {
        }

        public Builder(WaypointIcon source) {
            mName = source.mName;
        }

        public WaypointIcon build() {
            return new WaypointIcon(this);
        }

        @JsonProperty("name")
        public Builder name(WaypointIcon.Name name) {
            mName = name;
            return this;
        }
    }
}
