/*
 * Holds the full, immutable form of a literature entry: ISBN, shop URL, price information, a set
 * of labels, texts and images, on top of the snippet base class. Jackson and callers both create
 * it through the nested Builder, whose setters carry the JSON property names, and build() passes
 * the builder to the private constructor. newBuilder() makes a Builder seeded from an existing
 * entry for edited copies, and hasLabel() answers label membership without the caller having to
 * check for a missing set.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.PriceInfo;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.LiteratureSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The detailed form of a content object of type LITERATURE: the snippet's fields and more.
 */
@JsonDeserialize(builder = Literature.Builder.class)
public class Literature extends LiteratureSnippet implements OoiDetailed {

    private final String mIsbn;
    private final String mShopUrl;
    private final PriceInfo mPriceInfo;
    /**
     * Held as a Set and queried through contains() in hasLabel, so matching depends on Label's
     * equals and hashCode.
     */
    private final Set<Label> mLabels;
    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * Both collections, the label set and the image list, pass through CollectionUtils.safeCopy,
     * while the scalar fields and texts are assigned directly.
     */
    private Literature(Builder builder) {
        super(builder);
        mIsbn = builder.mIsbn;
        mShopUrl = builder.mShopUrl;
        mPriceInfo = builder.mPriceInfo;
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Example: book.newBuilder().priceInfo(p).build() yields an entry with every other field
        // taken from book, while book itself keeps its old price.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for Literature.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getIsbn() {
        return mIsbn;
    }

    public String getShopUrl() {
        return mShopUrl;
    }

    public PriceInfo getPriceInfo() {
        return mPriceInfo;
    }

    public Set<Label> getLabels() {
        return mLabels;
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
     * Returns false rather than throwing when no labels were set, so callers need no null check;
     * otherwise the answer is the set's contains() for that label.
     */
    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    /**
     * Values are staged here without checks, so an unset ISBN, shop URL or price stays null in the
     * built entry.
     */
    public static final class Builder extends LiteratureSnippet.LiteratureBaseBuilder<Builder, Literature> implements OoiDetailedBuilder<Builder, Literature> {

        private String mIsbn;
        private String mShopUrl;
        private PriceInfo mPriceInfo;
        private Set<Label> mLabels;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        public Builder(Literature copyFrom) {
            super(copyFrom);
            mIsbn = copyFrom.mIsbn;
            mShopUrl = copyFrom.mShopUrl;
            mPriceInfo = copyFrom.mPriceInfo;
            mLabels = CollectionUtils.safeCopy(copyFrom.mLabels);
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Literature build() {
            return new Literature(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("isbn")
        public Builder isbn(String isbn) {
            mIsbn = isbn;
            return this;
        }

        @JsonProperty("shopUrl")
        public Builder shopUrl(String shopUrl) {
            mShopUrl = shopUrl;
            return this;
        }

        @JsonProperty("priceInfo")
        public Builder priceInfo(PriceInfo priceInfo) {
            mPriceInfo = priceInfo;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            // The set is kept by reference until build(), which runs it through safeCopy.
            mLabels = labels;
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
            // Starts from a copy of the current list, or from an empty one, so the stored list is
            // replaced rather than edited.
            List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
            // With replace true, the first element equal to image is swapped for image; otherwise,
            // or when none is equal, image is appended. Example: [A] with A2.equals(A) becomes
            // [A2] or [A, A2].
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
            // Only the first equal element is dropped, and only when a list exists; without one
            // the call does nothing.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
