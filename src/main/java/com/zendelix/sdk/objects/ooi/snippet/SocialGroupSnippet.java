package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.GroupState;
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The snippet (short form) of a content object of type SOCIAL_GROUP.
 */
@JsonDeserialize(builder = SocialGroupSnippet.Builder.class)
public class SocialGroupSnippet extends Ooi {

    private final String mTeaserText;
    private final GroupState mGroupState;
    private final List<SocialGroupParticipant> mParticipants;

    private SocialGroupSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mGroupState = builder.mGroupState;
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

    public GroupState getGroupState() {
        return mGroupState;
    }

    public List<SocialGroupParticipant> getParticipants() {
        return mParticipants;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, SocialGroupSnippet> {

        private String mTeaserText;
        private GroupState mGroupState;
        private List<SocialGroupParticipant> mParticipants;

        public Builder() {
            type(OoiType.SOCIAL_GROUP);
        }

        public Builder(SocialGroupSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mGroupState = source.mGroupState;
            mParticipants = CollectionUtils.safeCopy(source.mParticipants);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SocialGroupSnippet build() {
            return new SocialGroupSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("groupState")
        public Builder groupState(GroupState groupState) {
            mGroupState = groupState;
            return this;
        }

        @JsonProperty("participants")
        public Builder participants(List<SocialGroupParticipant> participants) {
            mParticipants = participants;
            return this;
        }
    }
}
