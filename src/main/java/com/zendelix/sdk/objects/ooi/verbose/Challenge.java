package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.ChallengeGoal;
import com.zendelix.sdk.objects.ooi.ChallengeParticipant;
import com.zendelix.sdk.objects.ooi.ProfileBadge;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type CHALLENGE.
 */
@JsonDeserialize(builder = Challenge.Builder.class)
public class Challenge extends OoiDetailed {

    private final String mTeaserText;
    private final String mTemplateTitle;
    private final String mHashtag;
    private final ChallengeGoal mGoal;
    private final ChallengeParticipant mChallengeParticipant;
    private final int mParticipantsCount;
    private final boolean mIsFinished;
    private final boolean mHideLeaderboard;
    private final boolean mAcceptTermsRequired;
    private final boolean mAllowUserMediaUpload;
    private final boolean mAllowUserComments;
    private final List<Category> mActivities;
    private final List<OrganizationSnippet> mSponsoredBy;
    private final List<ProfileBadge> mProfileBadges;
    private final String mPrizeButtonText;
    private final String mPrizeButtonUrl;

    private Challenge(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mTemplateTitle = builder.mTemplateTitle;
        mHashtag = builder.mHashtag;
        mGoal = builder.mGoal;
        mChallengeParticipant = builder.mChallengeParticipant;
        mParticipantsCount = builder.mParticipantsCount;
        mIsFinished = builder.mIsFinished;
        mHideLeaderboard = builder.mHideLeaderboard;
        mAcceptTermsRequired = builder.mAcceptTermsRequired;
        mAllowUserMediaUpload = builder.mAllowUserMediaUpload;
        mAllowUserComments = builder.mAllowUserComments;
        mActivities = CollectionUtils.safeCopy(builder.mActivities);
        mSponsoredBy = CollectionUtils.safeCopy(builder.mSponsoredBy);
        mProfileBadges = CollectionUtils.safeCopy(builder.mProfileBadges);
        mPrizeButtonText = builder.mPrizeButtonText;
        mPrizeButtonUrl = builder.mPrizeButtonUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public String getTemplateTitle() {
        return mTemplateTitle;
    }

    public String getHashtag() {
        return mHashtag;
    }

    public ChallengeGoal getGoal() {
        return mGoal;
    }

    public ChallengeParticipant getChallengeParticipant() {
        return mChallengeParticipant;
    }

    public int getParticipantsCount() {
        return mParticipantsCount;
    }

    @JsonProperty("isFinished")
    public boolean isFinished() {
        return mIsFinished;
    }

    @JsonProperty("hideLeaderboard")
    public boolean hideLeaderboard() {
        return mHideLeaderboard;
    }

    @JsonProperty("acceptTermsRequired")
    public boolean acceptTermsRequired() {
        return mAcceptTermsRequired;
    }

    @JsonProperty("allowUserMediaUpload")
    public boolean allowUserMediaUpload() {
        return mAllowUserMediaUpload;
    }

    @JsonProperty("allowUserComments")
    public boolean allowUserComments() {
        return mAllowUserComments;
    }

    public List<Category> getActivities() {
        return mActivities;
    }

    public List<OrganizationSnippet> getSponsoredBy() {
        return mSponsoredBy;
    }

    public List<ProfileBadge> getProfileBadges() {
        return mProfileBadges;
    }

    public String getPrizeButtonText() {
        return mPrizeButtonText;
    }

    public String getPrizeButtonUrl() {
        return mPrizeButtonUrl;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Challenge> {

        private String mTeaserText;
        private String mTemplateTitle;
        private String mHashtag;
        private ChallengeGoal mGoal;
        private ChallengeParticipant mChallengeParticipant;
        private int mParticipantsCount;
        private boolean mIsFinished;
        private boolean mHideLeaderboard;
        private boolean mAcceptTermsRequired;
        private boolean mAllowUserMediaUpload;
        private boolean mAllowUserComments;
        private List<Category> mActivities;
        private List<OrganizationSnippet> mSponsoredBy;
        private List<ProfileBadge> mProfileBadges;
        private String mPrizeButtonText;
        private String mPrizeButtonUrl;

        public Builder() {
            type(OoiType.CHALLENGE);
        }

        public Builder(Challenge source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mTemplateTitle = source.mTemplateTitle;
            mHashtag = source.mHashtag;
            mGoal = source.mGoal;
            mChallengeParticipant = source.mChallengeParticipant;
            mParticipantsCount = source.mParticipantsCount;
            mIsFinished = source.mIsFinished;
            mHideLeaderboard = source.mHideLeaderboard;
            mAcceptTermsRequired = source.mAcceptTermsRequired;
            mAllowUserMediaUpload = source.mAllowUserMediaUpload;
            mAllowUserComments = source.mAllowUserComments;
            mActivities = CollectionUtils.safeCopy(source.mActivities);
            mSponsoredBy = CollectionUtils.safeCopy(source.mSponsoredBy);
            mProfileBadges = CollectionUtils.safeCopy(source.mProfileBadges);
            mPrizeButtonText = source.mPrizeButtonText;
            mPrizeButtonUrl = source.mPrizeButtonUrl;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Challenge build() {
            return new Challenge(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("templateTitle")
        public Builder templateTitle(String templateTitle) {
            mTemplateTitle = templateTitle;
            return this;
        }

        @JsonProperty("hashtag")
        public Builder hashtag(String hashtag) {
            mHashtag = hashtag;
            return this;
        }

        @JsonProperty("goal")
        public Builder goal(ChallengeGoal goal) {
            mGoal = goal;
            return this;
        }

        @JsonProperty("challengeParticipant")
        public Builder challengeParticipant(ChallengeParticipant challengeParticipant) {
            mChallengeParticipant = challengeParticipant;
            return this;
        }

        @JsonProperty("participantsCount")
        public Builder participantsCount(int participantsCount) {
            mParticipantsCount = participantsCount;
            return this;
        }

        @JsonProperty("isFinished")
        public Builder isFinished(boolean isFinished) {
            mIsFinished = isFinished;
            return this;
        }

        @JsonProperty("hideLeaderboard")
        public Builder hideLeaderboard(boolean hideLeaderboard) {
            mHideLeaderboard = hideLeaderboard;
            return this;
        }

        @JsonProperty("acceptTermsRequired")
        public Builder acceptTermsRequired(boolean acceptTermsRequired) {
            mAcceptTermsRequired = acceptTermsRequired;
            return this;
        }

        @JsonProperty("allowUserMediaUpload")
        public Builder allowUserMediaUpload(boolean allowUserMediaUpload) {
            mAllowUserMediaUpload = allowUserMediaUpload;
            return this;
        }

        @JsonProperty("allowUserComments")
        public Builder allowUserComments(boolean allowUserComments) {
            mAllowUserComments = allowUserComments;
            return this;
        }

        @JsonProperty("activities")
        public Builder activities(List<Category> activities) {
            mActivities = activities;
            return this;
        }

        @JsonProperty("sponsoredBy")
        public Builder sponsoredBy(List<OrganizationSnippet> sponsoredBy) {
            mSponsoredBy = sponsoredBy;
            return this;
        }

        @JsonProperty("profileBadges")
        public Builder profileBadges(List<ProfileBadge> profileBadges) {
            mProfileBadges = profileBadges;
            return this;
        }

        @JsonProperty("prizeButtonText")
        public Builder prizeButtonText(String prizeButtonText) {
            mPrizeButtonText = prizeButtonText;
            return this;
        }

        @JsonProperty("prizeButtonUrl")
        public Builder prizeButtonUrl(String prizeButtonUrl) {
            mPrizeButtonUrl = prizeButtonUrl;
            return this;
        }
    }
}
