/*
 * Represents the detailed form of a document object, adding a URL string, texts and images to what
 * the snippet holds. Each instance is built once from the nested Builder and then never changes,
 * since all its own fields are final. Code fills the builder through chained calls or seeds it
 * from an existing document through newBuilder(). Jackson can also fill it, mapping the keys url,
 * texts and images to the annotated setters and then calling build(). The same type is the element
 * of Facility's documents list.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.DocumentSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type DOCUMENT: the snippet's fields and more.
 */
@JsonDeserialize(builder = Document.Builder.class)
public class Document extends DocumentSnippet implements OoiDetailed {

    private final String mUrl;
    private final Texts mTexts;
    private final List<Image> mImages;

    private Document(Builder builder) {
        super(builder);
        // The URL and texts are taken by reference; only the image list goes through
        // CollectionUtils.safeCopy.
        mUrl = builder.mUrl;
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
     * Double dispatch: the call reaches the handle overload for Document.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends DocumentSnippet.DocumentBaseBuilder<Builder, Document> implements OoiDetailedBuilder<Builder, Document> {

        private String mUrl;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        public Builder(Document copyFrom) {
            super(copyFrom);
            mUrl = copyFrom.mUrl;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Document build() {
            return new Document(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("url")
        public Builder url(String url) {
            // Stored exactly as given; if url() is never called, getUrl() on the built document
            // returns null.
            mUrl = url;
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
            // Rebuilds the list instead of changing mImages in place, so a list passed earlier
            // stays as it was; with replace false the image is always appended, even when an equal
            // one is already present.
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
            // Removing from a null list does nothing and keeps it null; otherwise the first equal
            // element is dropped from a new copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
