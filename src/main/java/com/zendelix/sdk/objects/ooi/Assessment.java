package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.Validatable;

/**
 * The community rating given with a comment.
 */
@JsonDeserialize(builder = Assessment.Builder.class)
public class Assessment implements Validatable {

    private final double mRating;

    private Assessment(Builder builder) {
        mRating = builder.mRating;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public double getRating() {
        return mRating;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private double mRating;

        public Builder() {
        }

        public Builder(Assessment source) {
            mRating = source.mRating;
        }

        public Assessment build() {
            return new Assessment(this);
        }

        @JsonProperty("rating")
        public Builder rating(double rating) {
            mRating = rating;
            return this;
        }
    }
}
