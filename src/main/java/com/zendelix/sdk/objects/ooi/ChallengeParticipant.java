/*
 * Records one user's participation in a challenge: the challenge id, signup and completion times
 * kept as strings, leaderboard position, goal, progress, and the tracks that were added or
 * rejected. Instances are read-only and are created through the Builder, which Jackson drives via
 * the @JsonProperty setters and build(). isValid narrows the base check by also requiring a goal
 * and a challenge id. A participant read from JSON that lacks either one therefore reports false.
 * newBuilder returns a Builder preloaded with this instance's values so callers can make changed
 * copies.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

@JsonDeserialize(builder = ChallengeParticipant.Builder.class)
public class ChallengeParticipant extends IdObject {

    private final Meta mMeta;

    private final String mChallengeId;

    /**
     * Kept as received; nothing in this class parses or checks the timestamp format.
     */
    private final String mSignupDateTime;

    private final String mCompletedDateTime;

    /**
     * Without a "leaderboardPosition" key this stays at the Builder's int default of 0, so 0
     * cannot be told apart from "not given".
     */
    private final int mLeaderboardPosition;

    private final ChallengeGoal mGoal;

    private final ChallengeProgress mProgress;

    /**
     * Tracks are held only as IdObject references. Invalid ones are kept in their own list,
     * mInvalidTracks.
     */
    private final List<IdObject> mAddedTracks;

    private final List<IdObject> mInvalidTracks;

    private final boolean mIsLoginUser;

    /**
     * Only the two track lists pass through CollectionUtils.safeCopy. Meta, goal and progress are
     * assigned by reference.
     */
    private ChallengeParticipant(Builder builder) {
        super(builder);

        mMeta = builder.mMeta;
        mChallengeId = builder.mChallengeId;
        mSignupDateTime = builder.mSignupDateTime;
        mCompletedDateTime = builder.mCompletedDateTime;
        mLeaderboardPosition = builder.mLeaderboardPosition;
        mGoal = builder.mGoal;
        mProgress = builder.mProgress;
        mAddedTracks = CollectionUtils.safeCopy(builder.mAddedTracks);
        mInvalidTracks = CollectionUtils.safeCopy(builder.mInvalidTracks);
        mIsLoginUser = builder.mIsLoginUser;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<IdObject> getAddedTracks() {
        return mAddedTracks;
    }

    public String getChallengeId() {
        return mChallengeId;
    }

    public String getCompletedDateTime() {
        return mCompletedDateTime;
    }

    public ChallengeGoal getGoal() {
        return mGoal;
    }

    public List<IdObject> getInvalidTracks() {
        return mInvalidTracks;
    }

    public int getLeaderboardPosition() {
        return mLeaderboardPosition;
    }

    public Meta getMeta() {
        return mMeta;
    }

    public ChallengeProgress getProgress() {
        return mProgress;
    }

    public String getSignupDateTime() {
        return mSignupDateTime;
    }

    /**
     * Without this annotation Jackson would strip "is" and name the property "loginUser". That
     * name would not match the Builder's "isLoginUser" key, and the flag would be lost on a round
     * trip.
     */
    @JsonProperty("isLoginUser")
    public boolean isLoginUser() {
        return mIsLoginUser;
    }

    /**
     * All three checks must hold. For example, a participant with a valid base and a goal but a
     * null challengeId returns false, as does one whose goal is null. Signup time, progress and
     * the track lists are not checked.
     */
    @Override
    public boolean isValid() {
        return super.isValid()
                && mGoal != null
                && mChallengeId != null;
    }

    /**
     * Gathers values before build(); every setter returns this so calls can be chained.
     */
    public static final class Builder extends IdObject.BaseBuilder<Builder, ChallengeParticipant> {

        private Meta mMeta;

        private String mChallengeId;

        private String mSignupDateTime;

        private String mCompletedDateTime;

        private int mLeaderboardPosition;

        private ChallengeGoal mGoal;

        private ChallengeProgress mProgress;

        private List<IdObject> mAddedTracks;

        private List<IdObject> mInvalidTracks;

        private boolean mIsLoginUser;

        public Builder() {
            // Default constructor
        }

        /**
         * Passes the participant to the BaseBuilder constructor, then takes each field. The two
         * track lists go through safeCopy again.
         */
        public Builder(ChallengeParticipant challengeParticipant) {
            super(challengeParticipant);

            mMeta = challengeParticipant.mMeta;
            mChallengeId = challengeParticipant.mChallengeId;
            mSignupDateTime = challengeParticipant.mSignupDateTime;
            mCompletedDateTime = challengeParticipant.mCompletedDateTime;
            mLeaderboardPosition = challengeParticipant.mLeaderboardPosition;
            mGoal = challengeParticipant.mGoal;
            mProgress = challengeParticipant.mProgress;
            mAddedTracks = CollectionUtils.safeCopy(challengeParticipant.mAddedTracks);
            mInvalidTracks = CollectionUtils.safeCopy(challengeParticipant.mInvalidTracks);
            mIsLoginUser = challengeParticipant.mIsLoginUser;
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("meta")
        public Builder meta(Meta meta) {
            this.mMeta = meta;
            return this;
        }


        @JsonProperty("challengeId")
        public Builder challengeId(String challengeId) {
            this.mChallengeId = challengeId;
            return this;
        }

        @JsonProperty("signupDateTime")
        public Builder signupDateTime(String signupDateTime) {
            this.mSignupDateTime = signupDateTime;
            return this;
        }

        @JsonProperty("completedDateTime")
        public Builder completedDateTime(String completedDateTime) {
            this.mCompletedDateTime = completedDateTime;
            return this;
        }

        @JsonProperty("leaderboardPosition")
        public Builder leaderboardPosition(int leaderboardPosition) {
            this.mLeaderboardPosition = leaderboardPosition;
            return this;
        }

        @JsonProperty("goal")
        public Builder goal(ChallengeGoal goal) {
            this.mGoal = goal;
            return this;
        }

        @JsonProperty("progress")
        public Builder progress(ChallengeProgress progress) {
            this.mProgress = progress;
            return this;
        }

        /**
         * Keeps the caller's list reference until build() passes it through safeCopy.
         */
        @JsonProperty("addedTracks")
        public Builder addedTracks(List<IdObject> addedTracks) {
            this.mAddedTracks = addedTracks;
            return this;
        }

        @JsonProperty("invalidTracks")
        public Builder invalidTracks(List<IdObject> invalidTracks) {
            this.mInvalidTracks = invalidTracks;
            return this;
        }

        /**
         * If JSON omits the key, the Builder's boolean stays false, so the built participant
         * reports false.
         */
        @JsonProperty("isLoginUser")
        public Builder isLoginUser(boolean isLoginUser) {
            this.mIsLoginUser = isLoginUser;
            return this;
        }

        @Override
        public ChallengeParticipant build() {
            return new ChallengeParticipant(this);
        }
    }
}
