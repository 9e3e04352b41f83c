/*
 * Holds the full, immutable form of an image content object, built only through its nested
 * Builder, which Jackson also uses to read JSON because of the class-level JsonDeserialize
 * annotation. The Builder collects values through chained setters, each tagged with its JSON
 * property name, and build() hands the builder to the private constructor, which reads its fields.
 * newBuilder() goes the other way and seeds a Builder from an existing Image, so a changed copy
 * can be made while the original stays as it is. An Image carries its own list of Image objects,
 * so the type nests.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.AudioInfo;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type IMAGE: the snippet's fields and more.
 */
@JsonDeserialize(builder = Image.Builder.class)
public class Image extends ImageSnippet implements OoiDetailed {

    private final String mDownloadUrl;
    private final AudioInfo mAudioInfo;
    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * Only Builder.build() reaches this constructor; the superclass reads its own part from the
     * same builder before the fields added here are set.
     */
    private Image(Builder builder) {
        super(builder);
        mDownloadUrl = builder.mDownloadUrl;
        mAudioInfo = builder.mAudioInfo;
        mTexts = builder.mTexts;
        // The image list passes through CollectionUtils.safeCopy instead of being assigned
        // straight from the builder.
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Example: image.newBuilder().downloadUrl(u).build() yields a new Image with every other
        // field taken from image, while the final fields of image itself are untouched.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for Image.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public AudioInfo getAudioInfo() {
        return mAudioInfo;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    /**
     * Fields stay mutable and unchecked until build(), and no setter rejects null.
     */
    public static final class Builder extends ImageSnippet.ImageBaseBuilder<Builder, Image> implements OoiDetailedBuilder<Builder, Image> {

        private String mDownloadUrl;
        private AudioInfo mAudioInfo;
        private Texts mTexts;
        private List<Image> mImages;

        /**
         * Jackson creates the builder through this no-argument constructor before it calls the
         * annotated setters.
         */
        public Builder() {
        }

        public Builder(Image copyFrom) {
            super(copyFrom);
            mDownloadUrl = copyFrom.mDownloadUrl;
            mAudioInfo = copyFrom.mAudioInfo;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Image build() {
            return new Image(this);
        }

        @Override
        public Builder self() {
            // Returns this as the concrete Builder, the type named in the base builder's type
            // arguments, so chained calls keep this class's setters in reach.
            return this;
        }

        @JsonProperty("downloadUrl")
        public Builder downloadUrl(String downloadUrl) {
            mDownloadUrl = downloadUrl;
            return this;
        }

        @JsonProperty("audioInfo")
        public Builder audioInfo(AudioInfo audioInfo) {
            mAudioInfo = audioInfo;
            return this;
        }

        @JsonProperty("texts")
        public Builder texts(Texts texts) {
            mTexts = texts;
            return this;
        }

        @JsonProperty("images")
        public Builder images(List<Image> images) {
            // Stores the caller's list reference as it is; addImage and removeImage later work on
            // fresh copies, so they do not change this list.
            mImages = images;
            return this;
        }

        @Override
        public Builder addImage(Image image, boolean replace) {
            // Works on a new ArrayList instead of the stored list, so a list handed to images(...)
            // is never changed in place and an unmodifiable one does not block the edit; a null
            // list starts empty.
            List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
            // With replace set, indexOf finds the first element equal to image by equals();
            // without it, index -1 forces an append. Example: for [A, B] and a B2 equal to B,
            // replace true gives [A, B2] and replace false gives [A, B, B2], so duplicates are
            // avoided only when replace is set.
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
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                // Removes only the first element equal to image; if none matches, the contents
                // stay as they were, though a new list is still stored. With no list yet, the
                // builder is left unchanged.
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
