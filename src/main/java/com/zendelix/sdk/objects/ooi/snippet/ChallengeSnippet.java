/*
 * Models the short form of a challenge, adding goal, participation, progress and sponsorship data
 * to the fields held by Ooi. Values from JSON or code flow into the self-typed
 * ChallengeBaseBuilder, whose setters return self() so chains keep the concrete type. The final
 * Builder's build() then hands them to the constructor, which passes the two lists through
 * CollectionUtils.safeCopy. newBuilder() runs the path in reverse, seeding a new Builder from an
 * instance. apply() delivers the object to an OoiSnippetAction as a ChallengeSnippet.
 */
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
    /**
     * Primitive, so a JSON object without participantsCount yields 0, the same value as a
     * challenge nobody has joined.
     */
    private final int mParticipantsCount;
    /**
     * Also primitive: when isFinished is absent it stays false, so isRunning() returns true. With
     * isFinished true, isRunning() returns false.
     */
    private final boolean mIsFinished;
    /**
     * Kept as the string received and never parsed here, so isFinished is not derived from this
     * time.
     */
    private final String mEndDateTime;
    private final List<ProfileBadge> mProfileBadges;
    private final List<OrganizationSnippet> mSponsoredBy;

    public ChallengeSnippet(ChallengeBaseBuilder<?, ? extends ChallengeSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mTemplateTitle = builder.mTemplateTitle;
        mGoal = builder.mGoal;
        mChallengeParticipant = builder.mChallengeParticipant;
        mParticipantsCount = builder.mParticipantsCount;
        mIsFinished = builder.mIsFinished;
        mEndDateTime = builder.mEndDateTime;
        // Both lists pass through CollectionUtils.safeCopy here, while the builder setters store
        // whatever reference they are given.
        mProfileBadges = CollectionUtils.safeCopy(builder.mProfileBadges);
        mSponsoredBy = CollectionUtils.safeCopy(builder.mSponsoredBy);
    }

    public static ChallengeBaseBuilder<?, ? extends ChallengeSnippet> builder() {
        return new Builder();
    }

    @Override
    public ChallengeBaseBuilder<?, ? extends ChallengeSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for ChallengeSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    /** When the challenge ends; null when it names no end. */
    public String getEndDateTime() {
        return mEndDateTime;
    }

    /** A challenge runs until it has finished. */
    public boolean isRunning() {
        return !mIsFinished;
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

    /**
     * Without this annotation Jackson would name an is-prefixed boolean getter finished. The
     * annotation keeps the output name equal to the isFinished name that the builder reads.
     */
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

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class ChallengeBaseBuilder<T extends ChallengeBaseBuilder<T, V>, V extends ChallengeSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private String mTemplateTitle;
        private ChallengeGoal mGoal;
        private ChallengeParticipant mChallengeParticipant;
        private int mParticipantsCount;
        private boolean mIsFinished;
        private String mEndDateTime;
        private List<ProfileBadge> mProfileBadges;
        private List<OrganizationSnippet> mSponsoredBy;

        public ChallengeBaseBuilder() {
            // Presets the type to CHALLENGE through the inherited setter; the copy constructor
            // makes no such call.
            type(OoiType.CHALLENGE);
        }

        public ChallengeBaseBuilder(ChallengeSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mTemplateTitle = copyFrom.mTemplateTitle;
            mGoal = copyFrom.mGoal;
            mChallengeParticipant = copyFrom.mChallengeParticipant;
            // The count and the flag are copied by value and the other fields by reference, except
            // the two lists, which pass through safeCopy.
            mParticipantsCount = copyFrom.mParticipantsCount;
            mIsFinished = copyFrom.mIsFinished;
            mEndDateTime = copyFrom.mEndDateTime;
            mProfileBadges = CollectionUtils.safeCopy(copyFrom.mProfileBadges);
            mSponsoredBy = CollectionUtils.safeCopy(copyFrom.mSponsoredBy);
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("templateTitle")
        public T templateTitle(String templateTitle) {
            mTemplateTitle = templateTitle;
            return self();
        }

        @JsonProperty("goal")
        public T goal(ChallengeGoal goal) {
            mGoal = goal;
            return self();
        }

        @JsonProperty("challengeParticipant")
        public T challengeParticipant(ChallengeParticipant challengeParticipant) {
            mChallengeParticipant = challengeParticipant;
            return self();
        }

        @JsonProperty("participantsCount")
        public T participantsCount(int participantsCount) {
            // No range check: a negative count is stored as given.
            mParticipantsCount = participantsCount;
            return self();
        }

        @JsonProperty("isFinished")
        public T isFinished(boolean isFinished) {
            mIsFinished = isFinished;
            return self();
        }

        @JsonProperty("endDateTime")
        public T endDateTime(String endDateTime) {
            mEndDateTime = endDateTime;
            return self();
        }

        @JsonProperty("profileBadges")
        public T profileBadges(List<ProfileBadge> profileBadges) {
            // Stores the given reference. safeCopy is applied only in build(), so changes to this
            // list before build() are seen by it.
            mProfileBadges = profileBadges;
            return self();
        }

        @JsonProperty("sponsoredBy")
        public T sponsoredBy(List<OrganizationSnippet> sponsoredBy) {
            mSponsoredBy = sponsoredBy;
            return self();
        }
    }

    public static final class Builder extends ChallengeBaseBuilder<Builder, ChallengeSnippet> {

        public Builder() {
        }

        public Builder(ChallengeSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public ChallengeSnippet build() {
            return new ChallengeSnippet(this);
        }

        @Override
        public Builder self() {
            // Returning this binds T to Builder, so every setter of the base builder returns
            // Builder and build() can follow any chain.
            return this;
        }
    }
}
