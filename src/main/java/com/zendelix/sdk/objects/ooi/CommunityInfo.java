/*
 * Collects community feedback on an object: a rating, rating and starred counts, a map of rating
 * details from string to double, and a condition count. Jackson creates the nested Builder, calls
 * the setter for each JSON key present, and then calls build. newBuilder goes the other way,
 * starting from an existing instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

import java.util.Map;

/**
 * What the community added to an object: ratings and conditions.
 */
@JsonDeserialize(builder = CommunityInfo.Builder.class)
public class CommunityInfo implements Validatable {

    /**
     * These are primitive fields. A key missing from the JSON leaves the rating at 0.0 and each
     * count at 0, so an explicit zero cannot be told apart from an absent value.
     */
    private final double mRating;
    private final int mRatingCount;
    private final int mStarredCount;
    /**
     * The constructor and Builder(CommunityInfo) assign the map reference itself. An instance, its
     * builder and any copies made with newBuilder therefore share one map, and a change made
     * through getRatingDetails is seen by all of them. The map is null when ratingDetails was
     * never set.
     */
    private final Map<String,Double> mRatingDetails;
    private final int mConditionCount;

    private CommunityInfo(Builder builder) {
        mRating = builder.mRating;
        mRatingCount = builder.mRatingCount;
        mStarredCount = builder.mStarredCount;
        mRatingDetails = builder.mRatingDetails;
        mConditionCount = builder.mConditionCount;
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

    public int getRatingCount() {
        return mRatingCount;
    }

    public int getStarredCount() {
        return mStarredCount;
    }

    public Map<String,Double> getRatingDetails() {
        return mRatingDetails;
    }

    public int getConditionCount() {
        return mConditionCount;
    }

    /**
     * Returns true even when no rating data was given.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private double mRating;
        private int mRatingCount;
        private int mStarredCount;
        private Map<String,Double> mRatingDetails;
        private int mConditionCount;

        public Builder() {
        }

        public Builder(CommunityInfo source) {
            mRating = source.mRating;
            mRatingCount = source.mRatingCount;
            mStarredCount = source.mStarredCount;
            mRatingDetails = source.mRatingDetails;
            mConditionCount = source.mConditionCount;
        }

        public CommunityInfo build() {
            return new CommunityInfo(this);
        }

        @JsonProperty("rating")
        public Builder rating(double rating) {
            mRating = rating;
            return this;
        }

        @JsonProperty("ratingCount")
        public Builder ratingCount(int ratingCount) {
            mRatingCount = ratingCount;
            return this;
        }

        @JsonProperty("starredCount")
        public Builder starredCount(int starredCount) {
            mStarredCount = starredCount;
            return this;
        }

        @JsonProperty("ratingDetails")
        public Builder ratingDetails(Map<String,Double> ratingDetails) {
            mRatingDetails = ratingDetails;
            return this;
        }

        @JsonProperty("conditionCount")
        public Builder conditionCount(int conditionCount) {
            mConditionCount = conditionCount;
            return this;
        }
    }
}
