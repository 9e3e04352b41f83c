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
    private final String mTimeOfStartActivity;
    private final List<TeamActivityParticipant> mParticipants;

    private TeamActivitySnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mActivity = builder.mActivity;
        mTimeOfStartActivity = builder.mTimeOfStartActivity;
        mParticipants = CollectionUtils.safeCopy(builder.mParticipants);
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

    public Category getActivity() {
        return mActivity;
    }

    public String getTimeOfStartActivity() {
        return mTimeOfStartActivity;
    }

    public List<TeamActivityParticipant> getParticipants() {
        return mParticipants;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, TeamActivitySnippet> {

        private String mTeaserText;
        private Category mActivity;
        private String mTimeOfStartActivity;
        private List<TeamActivityParticipant> mParticipants;

        public Builder() {
            type(OoiType.TEAM_ACTIVITY);
        }

        public Builder(TeamActivitySnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mActivity = source.mActivity;
            mTimeOfStartActivity = source.mTimeOfStartActivity;
            mParticipants = CollectionUtils.safeCopy(source.mParticipants);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public TeamActivitySnippet build() {
            return new TeamActivitySnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("activity")
        public Builder activity(Category activity) {
            mActivity = activity;
            return this;
        }

        @JsonProperty("timeOfStartActivity")
        public Builder timeOfStartActivity(String timeOfStartActivity) {
            mTimeOfStartActivity = timeOfStartActivity;
            return this;
        }

        @JsonProperty("participants")
        public Builder participants(List<TeamActivityParticipant> participants) {
            mParticipants = participants;
            return this;
        }
    }
}
