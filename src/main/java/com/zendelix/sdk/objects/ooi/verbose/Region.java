/*
 * Holds the detailed REGION object: content elements, highlight references, protected-area info,
 * texts and images beyond RegionSnippet. All five fields are final and filled from a Builder,
 * which is also what Jackson drives through @JsonDeserialize. The three lists pass through
 * CollectionUtils.safeCopy on construction and again in the copy constructor behind newBuilder.
 * Protected-area info and texts are handed on by reference. Image edits from OoiDetailedBuilder
 * replace mImages with a new list each time and never change a list in place.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.ProtectedAreaInfo;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.RegionSnippet;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type REGION: the snippet's fields and more.
 */
@JsonDeserialize(builder = Region.Builder.class)
public class Region extends RegionSnippet implements OoiDetailed {

    private final List<PageWidgetItem> mContentElements;
    private final List<IdObject> mHighlights;
    private final ProtectedAreaInfo mProtectedAreaInfo;
    private final Texts mTexts;
    private final List<Image> mImages;

    private Region(Builder builder) {
        super(builder);
        mContentElements = CollectionUtils.safeCopy(builder.mContentElements);
        mHighlights = CollectionUtils.safeCopy(builder.mHighlights);
        mProtectedAreaInfo = builder.mProtectedAreaInfo;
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
     * Double dispatch: the call reaches the handle overload for Region.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public List<PageWidgetItem> getContentElements() {
        return mContentElements;
    }

    public List<IdObject> getHighlights() {
        return mHighlights;
    }

    public ProtectedAreaInfo getProtectedAreaInfo() {
        return mProtectedAreaInfo;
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
     * Carries the same fields as Region in mutable form, and setters store what they are given as
     * is. build() hands this builder to the private Region constructor, so later builder changes
     * cannot reassign the built object's final fields.
     */
    public static final class Builder extends RegionSnippet.RegionBaseBuilder<Builder, Region> implements OoiDetailedBuilder<Builder, Region> {

        private List<PageWidgetItem> mContentElements;
        private List<IdObject> mHighlights;
        private ProtectedAreaInfo mProtectedAreaInfo;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * super(copyFrom) has to come first in a Java constructor. The field copies after it
         * mirror the Region constructor, so a builder from newBuilder starts from the source
         * object's values.
         */
        public Builder(Region copyFrom) {
            super(copyFrom);
            mContentElements = CollectionUtils.safeCopy(copyFrom.mContentElements);
            mHighlights = CollectionUtils.safeCopy(copyFrom.mHighlights);
            mProtectedAreaInfo = copyFrom.mProtectedAreaInfo;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Region build() {
            return new Region(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("contentElements")
        public Builder contentElements(List<PageWidgetItem> contentElements) {
            mContentElements = contentElements;
            return this;
        }

        @JsonProperty("highlights")
        public Builder highlights(List<IdObject> highlights) {
            mHighlights = highlights;
            return this;
        }

        @JsonProperty("protectedAreaInfo")
        public Builder protectedAreaInfo(ProtectedAreaInfo protectedAreaInfo) {
            mProtectedAreaInfo = protectedAreaInfo;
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
         * Copying before the edit keeps any list passed to images() unmodified. With replace=true,
         * the first element equal to image by Image.equals is overwritten at its position, so
         * order is kept. Otherwise, or without a match, the image goes to the end.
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
         * Does nothing when no list was ever set. Otherwise it removes the first equal element
         * from a copy, and later duplicates stay.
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
