/*
 * Holds the default speed of a routing profile, read from the JSON key "default" through the
 * nested Builder.
 */
package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The speeds (km/h) of a routing profile.
 */
@JsonDeserialize(builder = Speed.Builder.class)
public class Speed implements Validatable {

    /**
     * A primitive, so a missing "default" key gives 0.0, not null.
     */
    private final double mDefault;

    private Speed(Builder builder) {
        mDefault = builder.mDefault;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Jackson writes this getter under "default", the same key the builder reads.
     */
    public double getDefault() {
        return mDefault;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private double mDefault;

        public Builder() {
        }

        public Builder(Speed source) {
            mDefault = source.mDefault;
        }

        public Speed build() {
            return new Speed(this);
        }

        /**
         * "default" is a Java keyword, so the setter is named defaultSpeed and the annotation maps
         * the key to it.
         */
        @JsonProperty("default")
        public Builder defaultSpeed(double defaultValue) {
            mDefault = defaultValue;
            return this;
        }
    }
}
