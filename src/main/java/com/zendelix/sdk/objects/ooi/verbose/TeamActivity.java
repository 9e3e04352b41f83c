package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.TeamActivitySnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type TEAM_ACTIVITY.
 */
@JsonDeserialize(builder = TeamActivity.Builder.class)
public class TeamActivity extends OoiDetailed {

    private final Category mActivity;
    private final String mTimeOfStartActivity;
    private final RelatedOoi mTargetContent;
    private final TeamActivity.Visibility mVisibility;
    private final List<TeamActivityParticipant> mParticipants;

    private TeamActivity(Builder builder) {
        super(builder);
        mActivity = builder.mActivity;
        mTimeOfStartActivity = builder.mTimeOfStartActivity;
        mTargetContent = builder.mTargetContent;
        mVisibility = builder.mVisibility;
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
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Category getActivity() {
        return mActivity;
    }

    public String getTimeOfStartActivity() {
        return mTimeOfStartActivity;
    }

    public RelatedOoi getTargetContent() {
        return mTargetContent;
    }

    public TeamActivity.Visibility getVisibility() {
        return mVisibility;
    }

    public List<TeamActivityParticipant> getParticipants() {
        return mParticipants;
    }

    /**
     * The snippet form of this activity, with the fields both forms share.
     */
    public TeamActivitySnippet asSnippet() {
        return TeamActivitySnippet.builder()
                .id(getId())
                .title(getTitle())
                .category(getCategory())
                .point(getPoint())
                .meta(getMeta())
                .primaryImage(getPrimaryImage())
                .primaryRegion(getPrimaryRegion())
                .communityInfo(getCommunityInfo())
                .activity(mActivity)
                .timeOfStartActivity(mTimeOfStartActivity)
                .participants(mParticipants)
                .build();
    }

    /**
     * Who can see an activity.
     */
    public enum Visibility {
        @JsonProperty("public") PUBLIC("public"),
        @JsonProperty("private") PRIVATE("private");

        public final String mRawValue;

        Visibility(String rawValue) {
            mRawValue = rawValue;
        }
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, TeamActivity> {

        private Category mActivity;
        private String mTimeOfStartActivity;
        private RelatedOoi mTargetContent;
        private TeamActivity.Visibility mVisibility;
        private List<TeamActivityParticipant> mParticipants;

        public Builder() {
            type(OoiType.TEAM_ACTIVITY);
        }

        public Builder(TeamActivity source) {
            super(source);
            mActivity = source.mActivity;
            mTimeOfStartActivity = source.mTimeOfStartActivity;
            mTargetContent = source.mTargetContent;
            mVisibility = source.mVisibility;
            mParticipants = CollectionUtils.safeCopy(source.mParticipants);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public TeamActivity build() {
            return new TeamActivity(this);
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

        @JsonProperty("targetContent")
        public Builder targetContent(RelatedOoi targetContent) {
            mTargetContent = targetContent;
            return this;
        }

        @JsonProperty("visibility")
        public Builder visibility(TeamActivity.Visibility visibility) {
            mVisibility = visibility;
            return this;
        }

        @JsonProperty("participants")
        public Builder participants(List<TeamActivityParticipant> participants) {
            mParticipants = participants;
            return this;
        }
    }
}
