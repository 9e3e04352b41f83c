package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.ChallengeGoal;
import com.zendelix.sdk.objects.ooi.ChallengeParticipant;
import com.zendelix.sdk.objects.ooi.ProfileBadge;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The snippet (short form) of a content object of type CHALLENGE.
 */
@JsonDeserialize(builder = ChallengeSnippet.Builder.class)
public class ChallengeSnippet extends Ooi {

    private final String mTeaserText;
    private final String mTemplateTitle;
    private final ChallengeGoal mGoal;
    private final ChallengeParticipant mChallengeParticipant;
    private final int mParticipantsCount;
    private final boolean mIsFinished;
    private final List<ProfileBadge> mProfileBadges;
    private final List<OrganizationSnippet> mSponsoredBy;

    private ChallengeSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mTemplateTitle = builder.mTemplateTitle;
        mGoal = builder.mGoal;
        mChallengeParticipant = builder.mChallengeParticipant;
        mParticipantsCount = builder.mParticipantsCount;
        mIsFinished = builder.mIsFinished;
        mProfileBadges = CollectionUtils.safeCopy(builder.mProfileBadges);
        mSponsoredBy = CollectionUtils.safeCopy(builder.mSponsoredBy);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public String getTemplateTitle() {
        return mTemplateTitle;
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

    public List<ProfileBadge> getProfileBadges() {
        return mProfileBadges;
    }

    public List<OrganizationSnippet> getSponsoredBy() {
        return mSponsoredBy;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, ChallengeSnippet> {

        private String mTeaserText;
        private String mTemplateTitle;
        private ChallengeGoal mGoal;
        private ChallengeParticipant mChallengeParticipant;
        private int mParticipantsCount;
        private boolean mIsFinished;
        private List<ProfileBadge> mProfileBadges;
        private List<OrganizationSnippet> mSponsoredBy;

        public Builder() {
            type(OoiType.CHALLENGE);
        }

        public Builder(ChallengeSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mTemplateTitle = source.mTemplateTitle;
            mGoal = source.mGoal;
            mChallengeParticipant = source.mChallengeParticipant;
            mParticipantsCount = source.mParticipantsCount;
            mIsFinished = source.mIsFinished;
            mProfileBadges = CollectionUtils.safeCopy(source.mProfileBadges);
            mSponsoredBy = CollectionUtils.safeCopy(source.mSponsoredBy);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ChallengeSnippet build() {
            return new ChallengeSnippet(this);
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

        @JsonProperty("profileBadges")
        public Builder profileBadges(List<ProfileBadge> profileBadges) {
            mProfileBadges = profileBadges;
            return this;
        }

        @JsonProperty("sponsoredBy")
        public Builder sponsoredBy(List<OrganizationSnippet> sponsoredBy) {
            mSponsoredBy = sponsoredBy;
            return this;
        }
    }
}
