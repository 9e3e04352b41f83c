/*
 * Holds the short form of a SOCIAL_GROUP content object: the Ooi data plus a teaser text, a group
 * state and a list of participants. Instances come only from a SocialGroupBaseBuilder. That
 * builder is either fresh from builder(), with the type preset to SOCIAL_GROUP, or filled from an
 * instance by newBuilder(). Jackson uses the same Builder, calling a @JsonProperty setter per key
 * and then build(). The participant list passes through CollectionUtils.safeCopy both on the way
 * into a snippet and on the way back into a builder.
 */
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

    public SocialGroupSnippet(SocialGroupBaseBuilder<?, ? extends SocialGroupSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mGroupState = builder.mGroupState;
        // Unlike the other two fields, the list is passed through CollectionUtils.safeCopy instead
        // of being stored as the builder holds it; participants(...) keeps the caller's list
        // reference unchanged.
        mParticipants = CollectionUtils.safeCopy(builder.mParticipants);
    }

    public static SocialGroupBaseBuilder<?, ? extends SocialGroupSnippet> builder() {
        return new Builder();
    }

    @Override
    public SocialGroupBaseBuilder<?, ? extends SocialGroupSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for SocialGroupSnippet.
     */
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

    /**
     * Returns the field itself, that is, the value CollectionUtils.safeCopy produced at
     * construction.
     */
    public List<SocialGroupParticipant> getParticipants() {
        return mParticipants;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class SocialGroupBaseBuilder<T extends SocialGroupBaseBuilder<T, V>, V extends SocialGroupSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private GroupState mGroupState;
        /**
         * Holds the caller's list as given until build() passes it to the snippet constructor.
         */
        private List<SocialGroupParticipant> mParticipants;

        public SocialGroupBaseBuilder() {
            type(OoiType.SOCIAL_GROUP);
        }

        public SocialGroupBaseBuilder(SocialGroupSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mGroupState = copyFrom.mGroupState;
            mParticipants = CollectionUtils.safeCopy(copyFrom.mParticipants);
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("groupState")
        public T groupState(GroupState groupState) {
            mGroupState = groupState;
            return self();
        }

        @JsonProperty("participants")
        public T participants(List<SocialGroupParticipant> participants) {
            // Stores the reference without copying, so changes the caller makes to this list
            // before build() show up in what the constructor receives.
            mParticipants = participants;
            return self();
        }
    }

    public static final class Builder extends SocialGroupBaseBuilder<Builder, SocialGroupSnippet> {

        public Builder() {
        }

        public Builder(SocialGroupSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public SocialGroupSnippet build() {
            return new SocialGroupSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
