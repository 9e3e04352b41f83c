package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.GroupState;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type SOCIAL_GROUP.
 */
@JsonDeserialize(builder = SocialGroup.Builder.class)
public class SocialGroup extends OoiDetailed {

    private final GroupState mGroupState;
    private final List<Category> mActivities;
    private final List<RelatedRegion> mRegions;
    private final List<SocialGroupParticipant> mParticipants;

    private SocialGroup(Builder builder) {
        super(builder);
        mGroupState = builder.mGroupState;
        mActivities = CollectionUtils.safeCopy(builder.mActivities);
        mRegions = CollectionUtils.safeCopy(builder.mRegions);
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

    public GroupState getGroupState() {
        return mGroupState;
    }

    public List<Category> getActivities() {
        return mActivities;
    }

    public List<RelatedRegion> getRegions() {
        return mRegions;
    }

    public List<SocialGroupParticipant> getParticipants() {
        return mParticipants;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, SocialGroup> {

        private GroupState mGroupState;
        private List<Category> mActivities;
        private List<RelatedRegion> mRegions;
        private List<SocialGroupParticipant> mParticipants;

        public Builder() {
            type(OoiType.SOCIAL_GROUP);
        }

        public Builder(SocialGroup source) {
            super(source);
            mGroupState = source.mGroupState;
            mActivities = CollectionUtils.safeCopy(source.mActivities);
            mRegions = CollectionUtils.safeCopy(source.mRegions);
            mParticipants = CollectionUtils.safeCopy(source.mParticipants);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SocialGroup build() {
            return new SocialGroup(this);
        }

        @JsonProperty("groupState")
        public Builder groupState(GroupState groupState) {
            mGroupState = groupState;
            return this;
        }

        @JsonProperty("activities")
        public Builder activities(List<Category> activities) {
            mActivities = activities;
            return this;
        }

        @JsonProperty("regions")
        public Builder regions(List<RelatedRegion> regions) {
            mRegions = regions;
            return this;
        }

        @JsonProperty("participants")
        public Builder participants(List<SocialGroupParticipant> participants) {
            mParticipants = participants;
            return this;
        }
    }
}
