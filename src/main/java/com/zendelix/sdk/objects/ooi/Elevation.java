/*
 * Holds ascent and descent as primitive ints. Jackson builds it through Builder, calling ascent
 * and descent for the properties present and build() at the end. newBuilder() copies both values
 * into a Builder for edited copies.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Ascent and descent of a route in meters.
 */
@JsonDeserialize(builder = Elevation.Builder.class)
public class Elevation implements Validatable {

    /**
     * Primitive int: a JSON object without "ascent" or "descent" leaves the Builder's default of
     * 0, so absent and zero metres read the same, unlike Duration's nullable minutes.
     */
    private final int mAscent;
    private final int mDescent;

    private Elevation(Builder builder) {
        mAscent = builder.mAscent;
        mDescent = builder.mDescent;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getAscent() {
        return mAscent;
    }

    public int getDescent() {
        return mDescent;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private int mAscent;
        private int mDescent;

        public Builder() {
        }

        public Builder(Elevation source) {
            mAscent = source.mAscent;
            mDescent = source.mDescent;
        }

        public Elevation build() {
            return new Elevation(this);
        }

        @JsonProperty("ascent")
        public Builder ascent(int ascent) {
            mAscent = ascent;
            return this;
        }

        @JsonProperty("descent")
        public Builder descent(int descent) {
            mDescent = descent;
            return this;
        }
    }
}
