/*
 * A user entry among the search suggestions, built on IdObject rather than Suggestion, so it has
 * no suggestion type and sits outside the Suggestion type mapping. Jackson fills the Builder from
 * "title", "firstName", "lastName" and "primaryImage" plus what IdObject.BaseBuilder maps, and
 * build() copies all of them. The image is kept as a whole IdObject but exposed only as its id.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A suggested user, e.g. to invite or to block.
 */
@JsonDeserialize(builder = UserSuggestion.Builder.class)
public class UserSuggestion extends IdObject {

    private final String mTitle;
    private final String mFirstName;
    private final String mLastName;
    /**
     * Holds the image object as read; only its id leaves the class, through getPrimaryImage().
     */
    private final IdObject mPrimaryImage;

    private UserSuggestion(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mFirstName = builder.mFirstName;
        mLastName = builder.mLastName;
        mPrimaryImage = builder.mPrimaryImage;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Separate from the first and last names; nothing here derives the title from them.
     */
    public String getTitle() {
        return mTitle;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /** The id of the user's profile image, or null when the user has none. */
    public String getPrimaryImage() {
        // Reads the id from the stored object on each call; the null check avoids calling getId()
        // when no image was given.
        return mPrimaryImage != null ? mPrimaryImage.getId() : null;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, UserSuggestion> {

        private String mTitle;
        private String mFirstName;
        private String mLastName;
        private IdObject mPrimaryImage;

        public Builder() {
        }

        public Builder(UserSuggestion source) {
            super(source);
            mTitle = source.mTitle;
            mFirstName = source.mFirstName;
            mLastName = source.mLastName;
            // The same image instance is shared between source and copy.
            mPrimaryImage = source.mPrimaryImage;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public UserSuggestion build() {
            return new UserSuggestion(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("firstName")
        public Builder firstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        @JsonProperty("lastName")
        public Builder lastName(String lastName) {
            mLastName = lastName;
            return this;
        }

        @JsonProperty("primaryImage")
        public Builder primaryImage(IdObject primaryImage) {
            mPrimaryImage = primaryImage;
            return this;
        }
    }
}
