/*
 * Adds a primary image reference and a list of images to the IdObject base. Instances are built
 * through the Builder, which Jackson fills from the "primaryImage" and "images" keys and then
 * builds.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A simple profile badge.
 */
@JsonDeserialize(builder = ProfileBadge.Builder.class)
public class ProfileBadge extends IdObject {

    /**
     * Held only as an IdObject reference, separate from the Image entries in mImages.
     */
    private final IdObject mPrimaryImage;

    private final List<Image> mImages;

    /**
     * The image list passes through CollectionUtils.safeCopy; the primary image is assigned by
     * reference.
     */
    private ProfileBadge(ProfileBadge.Builder builder) {
        super(builder);
        this.mPrimaryImage = builder.mPrimaryImage;
        this.mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static ProfileBadge.Builder builder() {
        return new ProfileBadge.Builder();
    }

    @Override
    public ProfileBadge.Builder newBuilder() {
        return new ProfileBadge.Builder(this);
    }

    public List<Image> getImages() {
        return mImages;
    }

    public IdObject getPrimaryImage() {
        return mPrimaryImage;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, ProfileBadge> {

        private IdObject mPrimaryImage;

        private List<Image> mImages;

        public Builder() {
            // Default constructor
        }

        /**
         * Passes the badge to the BaseBuilder constructor, then takes its primary image and its
         * image list, the list again through safeCopy.
         */
        public Builder(ProfileBadge badge) {
            super(badge);
            this.mPrimaryImage = badge.mPrimaryImage;
            this.mImages = CollectionUtils.safeCopy(badge.mImages);
        }

        @Override
        public Builder self() {
            return this;
        }

        /**
         * Keeps the caller's list reference until build() passes it through safeCopy.
         */
        @JsonProperty("images")
        public Builder images(List<Image> images) {
            mImages = images;
            return this;
        }

        @JsonProperty("primaryImage")
        public Builder primaryImage(IdObject primaryImage) {
            this.mPrimaryImage = primaryImage;
            return this;
        }

        @Override
        public ProfileBadge build() {
            return new ProfileBadge(this);
        }

    }

}
