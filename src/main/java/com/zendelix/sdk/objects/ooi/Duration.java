/*
 * Holds a route's two durations as nullable Integer minutes. Instances are built by hand through
 * Builder, or by Jackson, which fills a fresh Builder through the annotated setters and then calls
 * build(). newBuilder() seeds a Builder from an existing instance, so a changed copy can be made
 * without touching the original.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Durations of a route in minutes; null when not known.
 */
@JsonDeserialize(builder = Duration.Builder.class)
public class Duration implements Validatable {

    /**
     * Integer rather than int, so an absent "minimal" property stays null instead of reading as 0
     * minutes.
     */
    private final Integer mMinimal;
    private final Integer mMoving;

    private Duration(Builder builder) {
        mMinimal = builder.mMinimal;
        mMoving = builder.mMoving;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Integer getMinimal() {
        return mMinimal;
    }

    public Integer getMoving() {
        return mMoving;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private Integer mMinimal;
        private Integer mMoving;

        public Builder() {
        }

        public Builder(Duration source) {
            mMinimal = source.mMinimal;
            mMoving = source.mMoving;
        }

        public Duration build() {
            return new Duration(this);
        }

        @JsonProperty("minimal")
        public Builder minimal(Integer minimal) {
            mMinimal = minimal;
            return this;
        }

        @JsonProperty("moving")
        public Builder moving(Integer moving) {
            mMoving = moving;
            return this;
        }
    }
}
