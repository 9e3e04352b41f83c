/*
 * Holds the detailed SLEDGING_TRACK object, which adds texts and images to SledgingTrackSnippet
 * and implements WinterSportsTrackOoiDetailed. Values flow one way: setters fill a Builder, and
 * build passes it to the private constructor. newBuilder copies an existing object back into a
 * Builder so an edited copy can be built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.SledgingTrackSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type SLEDGING_TRACK: the snippet's fields and more.
 */
@JsonDeserialize(builder = SledgingTrack.Builder.class)
public class SledgingTrack extends SledgingTrackSnippet implements WinterSportsTrackOoiDetailed {

    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * super(builder) must run first. Texts are then shared by reference, and images go through
     * CollectionUtils.safeCopy.
     */
    private SledgingTrack(Builder builder) {
        super(builder);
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
     * Double dispatch: the call reaches the handle overload for SledgingTrack.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends SledgingTrackSnippet.SledgingTrackBaseBuilder<Builder, SledgingTrack> implements OoiDetailedBuilder<Builder, SledgingTrack> {

        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * copyFrom's private fields can be read here because Builder is nested in SledgingTrack.
         */
        public Builder(SledgingTrack copyFrom) {
            super(copyFrom);
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public SledgingTrack build() {
            return new SledgingTrack(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        /**
         * Any Texts value, null included, is stored unchecked, and the built object's getter
         * returns whatever was set.
         */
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
         * replace only decides whether to look for an existing equal image. When it is false,
         * indexOf is not called and the image is appended even if an equal one is present.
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
         * Removing from a fresh copy keeps the list given to images() or taken from copyFrom as it
         * was. If image appears twice, one call removes only the first.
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
