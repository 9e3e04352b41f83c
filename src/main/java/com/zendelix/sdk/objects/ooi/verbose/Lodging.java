/*
 * Holds the full, immutable form of a lodging: a list of property strings, a bookable flag, texts
 * and images on top of the snippet base class. The nested Builder collects these through chained,
 * JSON-annotated setters that Jackson also uses, and build() hands the builder to the private
 * constructor. newBuilder() reverses that step for edited copies, and the bookable flag carries
 * the same JSON name for reading and for writing.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.LodgingSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type LODGING: the snippet's fields and more.
 */
@JsonDeserialize(builder = Lodging.Builder.class)
public class Lodging extends LodgingSnippet implements OoiDetailed {

    private final List<String> mProperties;
    /**
     * A primitive, so a lodging whose data has no isBookable value, or whose builder never set it,
     * is not bookable (false).
     */
    private final boolean mIsBookable;
    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * The base class reads its part from the builder first; properties and images pass through
     * CollectionUtils.safeCopy, while the flag and texts are plain assignments.
     */
    private Lodging(Builder builder) {
        super(builder);
        mProperties = CollectionUtils.safeCopy(builder.mProperties);
        mIsBookable = builder.mIsBookable;
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Example: lodging.newBuilder().isBookable(true).build() gives a bookable copy with
        // everything else taken from lodging.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for Lodging.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public List<String> getProperties() {
        return mProperties;
    }

    /**
     * Without this annotation Jackson would name the property after the is-getter as "bookable";
     * it keeps the written name equal to the one the builder reads, so the flag survives a write
     * followed by a read.
     */
    @JsonProperty("isBookable")
    public boolean isBookable() {
        return mIsBookable;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends LodgingSnippet.LodgingBaseBuilder<Builder, Lodging> implements OoiDetailedBuilder<Builder, Lodging> {

        private List<String> mProperties;
        private boolean mIsBookable;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        public Builder(Lodging copyFrom) {
            super(copyFrom);
            mProperties = CollectionUtils.safeCopy(copyFrom.mProperties);
            mIsBookable = copyFrom.mIsBookable;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Lodging build() {
            return new Lodging(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("properties")
        public Builder properties(List<String> properties) {
            // Stored by reference; only build() passes it through safeCopy.
            mProperties = properties;
            return this;
        }

        @JsonProperty("isBookable")
        public Builder isBookable(boolean isBookable) {
            mIsBookable = isBookable;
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
            // Copies the current list, or starts empty, so an image list given to images(...) is
            // never modified here.
            List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
            // Example: for images [A, B] and a B2 with B2.equals(B), replace true gives [A, B2]
            // and replace false gives [A, B, B2].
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
            // No list set means nothing to remove; otherwise the first element equal to image is
            // left out of a new copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
