/*
 * Holds the short form of a TEAM_ACTIVITY content object: the Ooi data plus a teaser text, the
 * activity as a Category, a start time kept as a plain String and a list of participants. A
 * TeamActivityBaseBuilder gathers these values, and the constructor reads them once, passing the
 * participant list through CollectionUtils.safeCopy. builder() starts an empty Builder already set
 * to TEAM_ACTIVITY; newBuilder() starts one from this instance, sending the list through safeCopy
 * again. Jackson deserializes through the same Builder, mapping each JSON key to the @JsonProperty
 * setter of that name before calling build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The snippet (short form) of a content object of type TEAM_ACTIVITY.
 */
@JsonDeserialize(builder = TeamActivitySnippet.Builder.class)
public class TeamActivitySnippet extends Ooi {

    private final String mTeaserText;
    private final Category mActivity;
    /**
     * Kept exactly as the String given to timeOfStartActivity(...); no parsing or format check
     * happens in this class.
     */
    private final String mTimeOfStartActivity;
    private final List<TeamActivityParticipant> mParticipants;

    public TeamActivitySnippet(TeamActivityBaseBuilder<?, ? extends TeamActivitySnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mActivity = builder.mActivity;
        mTimeOfStartActivity = builder.mTimeOfStartActivity;
        // Only the list goes through CollectionUtils.safeCopy; mActivity and the strings are
        // assigned directly.
        mParticipants = CollectionUtils.safeCopy(builder.mParticipants);
    }

    public static TeamActivityBaseBuilder<?, ? extends TeamActivitySnippet> builder() {
        return new Builder();
    }

    @Override
    public TeamActivityBaseBuilder<?, ? extends TeamActivitySnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for TeamActivitySnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public Category getActivity() {
        return mActivity;
    }

    public String getTimeOfStartActivity() {
        return mTimeOfStartActivity;
    }

    public List<TeamActivityParticipant> getParticipants() {
        return mParticipants;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class TeamActivityBaseBuilder<T extends TeamActivityBaseBuilder<T, V>, V extends TeamActivitySnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private Category mActivity;
        private String mTimeOfStartActivity;
        private List<TeamActivityParticipant> mParticipants;

        public TeamActivityBaseBuilder() {
            // Runs before any setter, so even a builder given no values starts out with the type
            // TEAM_ACTIVITY.
            type(OoiType.TEAM_ACTIVITY);
        }

        public TeamActivityBaseBuilder(TeamActivitySnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mActivity = copyFrom.mActivity;
            mTimeOfStartActivity = copyFrom.mTimeOfStartActivity;
            mParticipants = CollectionUtils.safeCopy(copyFrom.mParticipants);
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("activity")
        public T activity(Category activity) {
            mActivity = activity;
            return self();
        }

        /**
         * The JSON key is "timeOfStartActivity"; the value is taken as a string, whatever its
         * format.
         */
        @JsonProperty("timeOfStartActivity")
        public T timeOfStartActivity(String timeOfStartActivity) {
            mTimeOfStartActivity = timeOfStartActivity;
            return self();
        }

        @JsonProperty("participants")
        public T participants(List<TeamActivityParticipant> participants) {
            // Stores the caller's list reference; it reaches safeCopy only when build() runs the
            // snippet constructor.
            mParticipants = participants;
            return self();
        }
    }

    public static final class Builder extends TeamActivityBaseBuilder<Builder, TeamActivitySnippet> {

        public Builder() {
        }

        public Builder(TeamActivitySnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public TeamActivitySnippet build() {
            return new TeamActivitySnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
