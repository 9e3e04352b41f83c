/*
 * Holds the detailed form of a guide: the snippet's fields plus a related region, page contents, a
 * list of IdObject entries under the key top10, texts and images. Each instance is created once by
 * the nested Builder and then never changes. That builder is filled by chained calls, seeded from
 * an existing guide by newBuilder(), or filled by Jackson through the annotated setters before
 * build(). The private constructor takes the region and texts by reference and passes the three
 * lists through CollectionUtils.safeCopy.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.GuideSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type GUIDE: the snippet's fields and more.
 */
@JsonDeserialize(builder = Guide.Builder.class)
public class Guide extends GuideSnippet implements OoiDetailed {

    /**
     * A single RelatedRegion taken by reference from the builder, so the same object is shared
     * with any builder seeded from this guide.
     */
    private final RelatedRegion mGuideRegion;
    private final List<PageContent> mPageContents;
    /**
     * Holds IdObject entries read from the JSON key top10; neither this class nor its builder
     * limits how many entries there are.
     */
    private final List<IdObject> mTop10;
    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * super(builder) must run first to fill the snippet fields; the region and texts are then
     * taken by reference, and page contents, top10 and images go through CollectionUtils.safeCopy.
     */
    private Guide(Builder builder) {
        super(builder);
        mGuideRegion = builder.mGuideRegion;
        mPageContents = CollectionUtils.safeCopy(builder.mPageContents);
        mTop10 = CollectionUtils.safeCopy(builder.mTop10);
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
     * Double dispatch: the call reaches the handle overload for Guide.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public RelatedRegion getGuideRegion() {
        return mGuideRegion;
    }

    public List<PageContent> getPageContents() {
        return mPageContents;
    }

    public List<IdObject> getTop10() {
        return mTop10;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends GuideSnippet.GuideBaseBuilder<Builder, Guide> implements OoiDetailedBuilder<Builder, Guide> {

        private RelatedRegion mGuideRegion;
        private List<PageContent> mPageContents;
        private List<IdObject> mTop10;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * Seeds all five fields from an existing guide; the region and texts stay shared
         * references, while the lists go through safeCopy.
         */
        public Builder(Guide copyFrom) {
            super(copyFrom);
            mGuideRegion = copyFrom.mGuideRegion;
            mPageContents = CollectionUtils.safeCopy(copyFrom.mPageContents);
            mTop10 = CollectionUtils.safeCopy(copyFrom.mTop10);
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Guide build() {
            return new Guide(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("guideRegion")
        public Builder guideRegion(RelatedRegion guideRegion) {
            mGuideRegion = guideRegion;
            return this;
        }

        @JsonProperty("pageContents")
        public Builder pageContents(List<PageContent> pageContents) {
            mPageContents = pageContents;
            return this;
        }

        @JsonProperty("top10")
        public Builder top10(List<IdObject> top10) {
            // Stored as given; the order of the list is kept as it is, and build() hands it to
            // safeCopy.
            mTop10 = top10;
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
            // Edits a fresh copy, so a list given through images() keeps its contents. Example:
            // with [A, B, A] and an image equal to A, replace true overwrites only index 0, the
            // first match, giving [A', B, A].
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
            // Nothing happens when no list is set; otherwise the first element equal to the image
            // is removed from a copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
