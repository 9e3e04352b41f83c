/*
 * Holds a followed user as an IdObject subclass. The id comes from the inherited builder, while
 * the title, Meta and unfollow flag come from this class's Builder. Because the Builder returns
 * itself from self(), a chain such as Buddy.builder().id("7").title("x").build() keeps the
 * Buddy.Builder type after id(). Equality, hash and isValid are inherited, so a Buddy is valid
 * only with a non-null id.
 */
package com.zendelix.sdk.objects.buddybeacon;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Meta;

/**
 * A user whose beacon one follows.
 */
@JsonDeserialize(builder = Buddy.Builder.class)
public class Buddy extends IdObject {

    private final String mTitle;
    private final Meta mMeta;
    private final boolean mCanUnfollowBuddyUser;

    private Buddy(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mMeta = builder.mMeta;
        mCanUnfollowBuddyUser = builder.mCanUnfollowBuddyUser;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Overrides the IdObject version with a narrower return type, so callers get setters for every
     * field and not only for id.
     */
    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public Meta getMeta() {
        return mMeta;
    }

    /**
     * Jackson does not pick up a getter without a get or is prefix on its own; the annotation
     * makes it a property under this name.
     */
    @JsonProperty("canUnfollowBuddyUser")
    public boolean canUnfollowBuddyUser() {
        return mCanUnfollowBuddyUser;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, Buddy> {

        private String mTitle;
        private Meta mMeta;
        private boolean mCanUnfollowBuddyUser;

        public Builder() {
        }

        public Builder(Buddy source) {
            super(source);
            mTitle = source.mTitle;
            mMeta = source.mMeta;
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

        @JsonProperty("meta")
        public Builder meta(Meta meta) {
            mMeta = meta;
            return this;
        }

        @JsonProperty("canUnfollowBuddyUser")
        public Builder canUnfollowBuddyUser(boolean canUnfollowBuddyUser) {
            mCanUnfollowBuddyUser = canUnfollowBuddyUser;
            return this;
        }
    }
}
