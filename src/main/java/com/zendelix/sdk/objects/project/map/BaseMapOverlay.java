/*
 * Describes an overlay by its name and two flags, whether it is an activity overlay and whether
 * its elements are interactive. It is built by hand or by Jackson through the Builder. Both flags
 * are primitives, so JSON that omits them yields false, and newBuilder() carries the name and both
 * flags into a new builder for edits.
 */
package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * An overlay that can be drawn over a base map.
 */
@JsonDeserialize(builder = BaseMapOverlay.Builder.class)
public class BaseMapOverlay implements Validatable {

    private final BaseMapOverlay.Name mName;
    private final boolean mActivity;
    private final boolean mInteractive;

    private BaseMapOverlay(Builder builder) {
        mName = builder.mName;
        mActivity = builder.mActivity;
        mInteractive = builder.mInteractive;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public BaseMapOverlay.Name getName() {
        return mName;
    }

    /** An activity overlay (e.g. the winter sports layer) rather than a plain one. */
    public boolean isActivity() {
        return mActivity;
    }

    /** The overlay has elements that can be tapped on the map. */
    public boolean isInteractive() {
        return mInteractive;
    }

    /**
     * The overlays.
     */
    public enum Name {
        /**
         * Jackson matches the JSON strings to constants by these JsonProperty names, e.g.
         * summer_hiking to SUMMER_HIKING, and mRawValue holds the same string.
         */
        @JsonProperty("alerts") ALERTS("alerts"),
        @JsonProperty("summer_hiking") SUMMER_HIKING("summer_hiking");

        public final String mRawValue;

        Name(String rawValue) {
            mRawValue = rawValue;
        }
    }

    /**
     * Always true: no field is checked, so an overlay with a null name still counts as valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private BaseMapOverlay.Name mName;
        private boolean mActivity;
        private boolean mInteractive;

        public Builder() {
        }

        public Builder(BaseMapOverlay source) {
            mName = source.mName;
            mActivity = source.mActivity;
            mInteractive = source.mInteractive;
        }

        @JsonProperty("activity")
        public Builder activity(boolean activity) {
            mActivity = activity;
            return this;
        }

        @JsonProperty("interactive")
        public Builder interactive(boolean interactive) {
            mInteractive = interactive;
            return this;
        }

        /**
         * The setters may be called in any order before build(); a name that was never set stays
         * null in the overlay.
         */
        public BaseMapOverlay build() {
            return new BaseMapOverlay(this);
        }

        @JsonProperty("name")
        public Builder name(BaseMapOverlay.Name name) {
            mName = name;
            return this;
        }
    }
}
