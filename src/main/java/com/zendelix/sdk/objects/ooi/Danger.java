/*
 * Holds the DangerLevels for one part of the day or one slope. Jackson builds the nested
 * DangerLevels from the dangerLevels key, passes it to the builder and calls build.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The avalanche danger for a part of the day or a slope.
 */
@JsonDeserialize(builder = Danger.Builder.class)
public class Danger implements Validatable {

    private final DangerLevels mDangerLevels;

    private Danger(Builder builder) {
        mDangerLevels = builder.mDangerLevels;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public DangerLevels getDangerLevels() {
        return mDangerLevels;
    }

    /**
     * Returns true even when no DangerLevels was given.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private DangerLevels mDangerLevels;

        public Builder() {
        }

        /**
         * Shares the source's DangerLevels instance. Its fields are final, so copies built through
         * newBuilder keep the same levels unless dangerLevels is called.
         */
        public Builder(Danger source) {
            mDangerLevels = source.mDangerLevels;
        }

        public Danger build() {
            return new Danger(this);
        }

        @JsonProperty("dangerLevels")
        public Builder dangerLevels(DangerLevels dangerLevels) {
            mDangerLevels = dangerLevels;
            return this;
        }
    }
}
