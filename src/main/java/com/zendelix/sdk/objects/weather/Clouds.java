/*
 * Immutable cloud coverage value read from JSON through the Builder's "coverage" setter. Coverage
 * is a plain int with no range check and isValid() accepts any value, so a missing property gives
 * 0 and an out-of-range number passes through unchanged.
 */
package com.zendelix.sdk.objects.weather;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Cloud coverage (%).
 */
@JsonDeserialize(builder = Clouds.Builder.class)
public class Clouds implements Validatable {

    private final int mCoverage;

    private Clouds(Builder builder) {
        mCoverage = builder.mCoverage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getCoverage() {
        return mCoverage;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        /**
         * Defaults to 0 when "coverage" is absent, which cannot be told apart from a reported 0%
         * coverage.
         */
        private int mCoverage;

        public Builder() {
        }

        public Builder(Clouds source) {
            mCoverage = source.mCoverage;
        }

        public Clouds build() {
            return new Clouds(this);
        }

        @JsonProperty("coverage")
        public Builder coverage(int coverage) {
            mCoverage = coverage;
            return this;
        }
    }
}
