/*
 * Records a participant's progress in a challenge as a completion percentage and an optional
 * leaderboard message. Jackson fills it through the Builder setters keyed percentageCompleted and
 * leaderboardMessage, then calls build.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * How far a participant got in a challenge (0 to 100).
 */
@JsonDeserialize(builder = ChallengeProgress.Builder.class)
public class ChallengeProgress implements Validatable {

    /**
     * A primitive double, so a JSON object without percentageCompleted yields 0.0 rather than
     * null.
     */
    private final double mPercentageCompleted;
    private final String mLeaderboardMessage;

    private ChallengeProgress(Builder builder) {
        mPercentageCompleted = builder.mPercentageCompleted;
        mLeaderboardMessage = builder.mLeaderboardMessage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public double getPercentageCompleted() {
        return mPercentageCompleted;
    }

    /** The participant's place on the leaderboard in words, or null. */
    public String getLeaderboardMessage() {
        return mLeaderboardMessage;
    }

    /**
     * Always true, whatever the percentage or message holds.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private double mPercentageCompleted;
        private String mLeaderboardMessage;

        public Builder() {
        }

        /**
         * Copies both values, so newBuilder can change one of them, for example the message, while
         * keeping the percentage.
         */
        public Builder(ChallengeProgress source) {
            mPercentageCompleted = source.mPercentageCompleted;
            mLeaderboardMessage = source.mLeaderboardMessage;
        }

        public ChallengeProgress build() {
            return new ChallengeProgress(this);
        }

        /**
         * Stores any double exactly as given; this class performs no range check.
         */
        @JsonProperty("percentageCompleted")
        public Builder percentageCompleted(double percentageCompleted) {
            mPercentageCompleted = percentageCompleted;
            return this;
        }

        @JsonProperty("leaderboardMessage")
        public Builder leaderboardMessage(String leaderboardMessage) {
            mLeaderboardMessage = leaderboardMessage;
            return this;
        }
    }
}
