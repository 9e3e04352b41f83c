/*
 * Holds the detailed SOCIAL_GROUP object: activity categories, related regions, texts and images
 * added to SocialGroupSnippet. Every field is final and set in the private constructor from a
 * Builder. Jackson reaches that constructor through the builder named in @JsonDeserialize,
 * matching JSON keys to the @JsonProperty setters. newBuilder runs the path the other way: it
 * loads an existing group into a Builder so a changed copy can be built while the original stays
 * as built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.SocialGroupSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type SOCIAL_GROUP: the snippet's fields and more.
 */
@JsonDeserialize(builder = SocialGroup.Builder.class)
public class SocialGroup extends SocialGroupSnippet implements OoiDetailed {

    private final List<Category> mActivities;
    private final List<RelatedRegion> mRegions;
    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * Three of the four fields are lists and go through CollectionUtils.safeCopy; texts is the one
     * field shared by reference.
     */
    private SocialGroup(Builder builder) {
        super(builder);
        mActivities = CollectionUtils.safeCopy(builder.mActivities);
        mRegions = CollectionUtils.safeCopy(builder.mRegions);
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
     * Double dispatch: the call reaches the handle overload for SocialGroup.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    /**
     * Activities are typed as Category values, and the getter returns the field exactly as the
     * constructor stored it.
     */
    public List<Category> getActivities() {
        return mActivities;
    }

    public List<RelatedRegion> getRegions() {
        return mRegions;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends SocialGroupSnippet.SocialGroupBaseBuilder<Builder, SocialGroup> implements OoiDetailedBuilder<Builder, SocialGroup> {

        private List<Category> mActivities;
        private List<RelatedRegion> mRegions;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * Copies in the same order as the constructor: activities, regions, texts, images. A field
         * added to SocialGroup needs a line here too, or newBuilder would drop it.
         */
        public Builder(SocialGroup copyFrom) {
            super(copyFrom);
            mActivities = CollectionUtils.safeCopy(copyFrom.mActivities);
            mRegions = CollectionUtils.safeCopy(copyFrom.mRegions);
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public SocialGroup build() {
            return new SocialGroup(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("activities")
        public Builder activities(List<Category> activities) {
            mActivities = activities;
            return this;
        }

        /**
         * Setters keep the given list object itself, so build sees any changes the caller makes to
         * it before build runs.
         */
        @JsonProperty("regions")
        public Builder regions(List<RelatedRegion> regions) {
            mRegions = regions;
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

        /**
         * A copy of the current list takes the edit and then becomes mImages. With replace=false
         * the search is skipped and the image always lands at the end.
         */
        @Override
        public Builder addImage(Image image, boolean replace) {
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

        /**
         * Example: [A, B, A] minus an image equal to A gives [B, A], since only the first match is
         * removed.
         */
        @Override
        public Builder removeImage(Image image) {
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
