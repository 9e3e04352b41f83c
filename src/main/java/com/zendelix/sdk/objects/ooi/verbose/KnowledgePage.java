/*
 * Holds the full, immutable form of a knowledge page: its page contents, texts, images and a name,
 * on top of what the snippet base class carries. Values enter only through the nested Builder,
 * whose chained setters Jackson calls by the JSON names in their annotations before build() passes
 * the builder to the private constructor. newBuilder() seeds a Builder from an existing page so
 * that an edited copy can be built, and apply() routes the page to the matching handler of an
 * OoiDetailedAction.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type KNOWLEDGE_PAGE: the snippet's fields and more.
 */
@JsonDeserialize(builder = KnowledgePage.Builder.class)
public class KnowledgePage extends KnowledgePageSnippet implements OoiDetailed {

    private final List<PageContent> mPageContents;
    private final Texts mTexts;
    private final List<Image> mImages;
    private final String mName;

    /**
     * super(builder) reads the inherited part first; the two lists pass through
     * CollectionUtils.safeCopy, while name and texts are taken as they are.
     */
    private KnowledgePage(Builder builder) {
        super(builder);
        mName = builder.mName;
        mPageContents = CollectionUtils.safeCopy(builder.mPageContents);
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Example: page.newBuilder().name(n).build() gives a second page that differs from page
        // only in its name.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for KnowledgePage.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public List<PageContent> getPageContents() {
        return mPageContents;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    /** The page's fixed name (for example "paywall.panel.defaultoffer"), by which the app recognises it. */
    public String getName() {
        return mName;
    }

    /**
     * Mutable staging area for a KnowledgePage; nothing is validated, so a page may be built with
     * a null name or null texts.
     */
    public static final class Builder extends KnowledgePageSnippet.KnowledgePageBaseBuilder<Builder, KnowledgePage> implements OoiDetailedBuilder<Builder, KnowledgePage> {

        private List<PageContent> mPageContents;
        private Texts mTexts;
        private List<Image> mImages;
        private String mName;

        public Builder() {
        }

        public Builder(KnowledgePage copyFrom) {
            super(copyFrom);
            // The lists go through safeCopy here as well, matching what the private constructor
            // does on build().
            mPageContents = CollectionUtils.safeCopy(copyFrom.mPageContents);
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
            mName = copyFrom.mName;
        }

        @Override
        public KnowledgePage build() {
            return new KnowledgePage(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("pageContents")
        public Builder pageContents(List<PageContent> pageContents) {
            // The list is kept by reference and passes through safeCopy only when build() runs.
            mPageContents = pageContents;
            return this;
        }

        @JsonProperty("texts")
        public Builder texts(Texts texts) {
            mTexts = texts;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("images")
        public Builder images(List<Image> images) {
            mImages = images;
            return this;
        }

        @Override
        public Builder addImage(Image image, boolean replace) {
            // A fresh ArrayList is filled from the current list, or starts empty when none is set,
            // so the caller's list is left alone.
            List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
            // replace decides between overwriting the first equal entry in place, which keeps its
            // position, and appending; for example [X, Y] plus a Y2 equal to Y becomes [X, Y2] or
            // [X, Y, Y2].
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
            // A null list means there is nothing to remove, so the builder stays as it is;
            // otherwise the first equal entry is dropped from a new copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
