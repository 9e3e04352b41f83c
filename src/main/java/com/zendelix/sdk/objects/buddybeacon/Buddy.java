package com.zendelix.sdk.objects.buddybeacon;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.IdObject;

/**
 * A user whose beacon one follows.
 */
@JsonDeserialize(builder = Buddy.Builder.class)
public class Buddy extends IdObject {

    private final String mTitle;
    private final boolean mCanUnfollowBuddyUser;

    private Buddy(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mCanUnfollowBuddyUser = builder.mCanUnfollowBuddyUser;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("canUnfollowBuddyUser")
    public boolean canUnfollowBuddyUser() {
        return mCanUnfollowBuddyUser;
    }


    public static final class Builder extends IdObject.BaseBuilder<Builder, Buddy> {

        private String mTitle;
        private boolean mCanUnfollowBuddyUser;

        public Builder() {
        }

        public Builder(Buddy source) {
            super(source);
            mTitle = source.mTitle;
            mCanUnfollowBuddyUser = source.mCanUnfollowBuddyUser;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Buddy build() {
            return new Buddy(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("canUnfollowBuddyUser")
        public Builder canUnfollowBuddyUser(boolean canUnfollowBuddyUser) {
            mCanUnfollowBuddyUser = canUnfollowBuddyUser;
            return this;
        }
    }
}
