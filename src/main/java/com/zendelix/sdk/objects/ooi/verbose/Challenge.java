/*
 * Holds the detailed form of a challenge: a hashtag, four permission flags, a list of activity
 * categories, prize button text and URL, texts and images on top of the snippet fields. Jackson
 * creates Builder, which inherits the snippet setters from ChallengeBaseBuilder, sets every field
 * through @JsonProperty-named setters and calls build(). build() passes the builder to the private
 * constructor, which calls super first. newBuilder() copies all ten detailed fields back into a
 * Builder, so an edited copy keeps them. Image edits go through copies of the list.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type CHALLENGE: the snippet's fields and more.
 */
@JsonDeserialize(builder = Challenge.Builder.class)
public class Challenge extends ChallengeSnippet implements OoiDetailed {

    private final String mHashtag;
    private final boolean mHideLeaderboard;
    private final boolean mAcceptTermsRequired;
    private final boolean mAllowUserMediaUpload;
    private final boolean mAllowUserComments;
    private final List<Category> mActivities;
    private final String mPrizeButtonText;
    private final String mPrizeButtonUrl;
    private final Texts mTexts;
    private final List<Image> mImages;

    private Challenge(Builder builder) {
        super(builder);
        mHashtag = builder.mHashtag;
        mHideLeaderboard = builder.mHideLeaderboard;
        mAcceptTermsRequired = builder.mAcceptTermsRequired;
        mAllowUserMediaUpload = builder.mAllowUserMediaUpload;
        mAllowUserComments = builder.mAllowUserComments;
        // Activities and images go through CollectionUtils.safeCopy; the strings, flags and texts
        // are taken as they are.
        mActivities = CollectionUtils.safeCopy(builder.mActivities);
        mPrizeButtonText = builder.mPrizeButtonText;
        mPrizeButtonUrl = builder.mPrizeButtonUrl;
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for Challenge.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getHashtag() {
        return mHashtag;
    }

    /**
     * These flag getters lack a get or is prefix, so Jackson would not detect them without the
     * annotation. With it, they are serialized under the same names the builder reads.
     */
    @JsonProperty("hideLeaderboard")
    public boolean hideLeaderboard() {
        return mHideLeaderboard;
    }

    @JsonProperty("acceptTermsRequired")
    public boolean acceptTermsRequired() {
        return mAcceptTermsRequired;
    }

    @JsonProperty("allowUserMediaUpload")
    public boolean allowUserMediaUpload() {
        return mAllowUserMediaUpload;
    }

    @JsonProperty("allowUserComments")
    public boolean allowUserComments() {
        return mAllowUserComments;
    }

    public List<Category> getActivities() {
        return mActivities;
    }

    public String getPrizeButtonText() {
        return mPrizeButtonText;
    }

    public String getPrizeButtonUrl() {
        return mPrizeButtonUrl;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends ChallengeSnippet.ChallengeBaseBuilder<Builder, Challenge> implements OoiDetailedBuilder<Builder, Challenge> {

        private String mHashtag;
        /**
         * Builder flags start as Java's default false, so a JSON document that omits a flag builds
         * a Challenge with it false.
         */
        private boolean mHideLeaderboard;
        private boolean mAcceptTermsRequired;
        private boolean mAllowUserMediaUpload;
        private boolean mAllowUserComments;
        private List<Category> mActivities;
        private String mPrizeButtonText;
        private String mPrizeButtonUrl;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        public Builder(Challenge copyFrom) {
            // super(copyFrom) copies the snippet part first; the lines below then copy each of the
            // ten detailed fields, with the two lists going through safeCopy.
            super(copyFrom);
            mHashtag = copyFrom.mHashtag;
            mHideLeaderboard = copyFrom.mHideLeaderboard;
            mAcceptTermsRequired = copyFrom.mAcceptTermsRequired;
            mAllowUserMediaUpload = copyFrom.mAllowUserMediaUpload;
            mAllowUserComments = copyFrom.mAllowUserComments;
            mActivities = CollectionUtils.safeCopy(copyFrom.mActivities);
            mPrizeButtonText = copyFrom.mPrizeButtonText;
            mPrizeButtonUrl = copyFrom.mPrizeButtonUrl;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Challenge build() {
            return new Challenge(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("hashtag")
        public Builder hashtag(String hashtag) {
            mHashtag = hashtag;
            return this;
        }

        @JsonProperty("hideLeaderboard")
        public Builder hideLeaderboard(boolean hideLeaderboard) {
            mHideLeaderboard = hideLeaderboard;
            return this;
        }

        @JsonProperty("acceptTermsRequired")
        public Builder acceptTermsRequired(boolean acceptTermsRequired) {
            mAcceptTermsRequired = acceptTermsRequired;
            return this;
        }

        @JsonProperty("allowUserMediaUpload")
        public Builder allowUserMediaUpload(boolean allowUserMediaUpload) {
            mAllowUserMediaUpload = allowUserMediaUpload;
            return this;
        }

        @JsonProperty("allowUserComments")
        public Builder allowUserComments(boolean allowUserComments) {
            mAllowUserComments = allowUserComments;
            return this;
        }

        @JsonProperty("activities")
        public Builder activities(List<Category> activities) {
            // Stored by reference; the copy through safeCopy happens only in build() or the copy
            // constructor.
            mActivities = activities;
            return this;
        }

        @JsonProperty("prizeButtonText")
        public Builder prizeButtonText(String prizeButtonText) {
            mPrizeButtonText = prizeButtonText;
            return this;
        }

        @JsonProperty("prizeButtonUrl")
        public Builder prizeButtonUrl(String prizeButtonUrl) {
            mPrizeButtonUrl = prizeButtonUrl;
            return this;
        }

        @JsonProperty("texts")
        public Builder texts(Texts texts) {
            mTexts = texts;
            return this;
        }

        @JsonProperty("images")
        public Builder images(List<Image> images) {
            mImages = images;
            return this;
        }

        @Override
        public Builder addImage(Image image, boolean replace) {
            // Builds a new list from the current one, or an empty list when none is set, so a list
            // passed earlier to images(...) is never changed. When replace is true, indexOf
            // locates the first element equal to image and that slot is overwritten. Otherwise, or
            // with no match, the image goes to the end: [a] plus a with replace false gives [a,
            // a].
            List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
            int index = replace ? images.indexOf(image) : -1;
            if (index >= 0) {
                images.set(index, image);
            } else {
                images.add(image);
            }
            mImages = images;
            return this;
        }

        @Override
        public Builder removeImage(Image image) {
            // Leaves a null list as null. Otherwise List.remove takes out the first equal element
            // of a copy, so [a, b, a] becomes [b, a].
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
