/*
 * Carries a profile banner's four display strings as an immutable value made through its Builder.
 * Jackson creates a Builder, calls the setter named by each JSON key, then build(). newBuilder()
 * starts from a copy of every field, for making a changed banner.
 */
package com.zendelix.sdk.objects.community.incentives;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A banner on the profile page that leads somewhere.
 */
@JsonDeserialize(builder = ProfileBanner.Builder.class)
public class ProfileBanner implements Validatable {

    private final String mName;
    private final String mTitle;
    private final String mText;
    /**
     * The link of the banner's button, stored as a plain string without parsing or checking.
     */
    private final String mButtonUrl;

    private ProfileBanner(Builder builder) {
        mName = builder.mName;
        mTitle = builder.mTitle;
        mText = builder.mText;
        mButtonUrl = builder.mButtonUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getButtonUrl() {
        return mButtonUrl;
    }

    /**
     * No field is required, so a banner missing its title, text or button link still passes.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mTitle;
        private String mText;
        private String mButtonUrl;

        public Builder() {
        }

        /**
         * Copies all four fields; a field added to the class must be copied here too, or
         * newBuilder() would drop it.
         */
        public Builder(ProfileBanner source) {
            mName = source.mName;
            mTitle = source.mTitle;
            mText = source.mText;
            mButtonUrl = source.mButtonUrl;
        }

        public ProfileBanner build() {
            return new ProfileBanner(this);
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("text")
        public Builder text(String text) {
            mText = text;
            return this;
        }

        @JsonProperty("buttonUrl")
        public Builder buttonUrl(String buttonUrl) {
            mButtonUrl = buttonUrl;
            return this;
        }
    }
}
