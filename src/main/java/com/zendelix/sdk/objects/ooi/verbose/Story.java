/*
 * Holds the detailed STORY object: content elements, property strings, a set of labels, texts and
 * images over StorySnippet. Construction goes only through Builder, which Jackson fills from the
 * JSON keys named by @JsonProperty before calling build. hasLabel answers label queries on the
 * built object. newBuilder opens a Builder seeded from an existing story so edited copies can be
 * built.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.StorySnippet;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The detailed form of a content object of type STORY: the snippet's fields and more.
 */
@JsonDeserialize(builder = Story.Builder.class)
public class Story extends StorySnippet implements OoiDetailed {

    private final List<PageWidgetItem> mContentElements;
    private final List<String> mProperties;
    private final Set<Label> mLabels;
    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * The lists and the label set all pass through CollectionUtils.safeCopy; texts is stored by
     * reference.
     */
    private Story(Builder builder) {
        super(builder);
        mContentElements = CollectionUtils.safeCopy(builder.mContentElements);
        mProperties = CollectionUtils.safeCopy(builder.mProperties);
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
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
     * Double dispatch: the call reaches the handle overload for Story.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public List<PageWidgetItem> getContentElements() {
        return mContentElements;
    }

    public List<String> getProperties() {
        return mProperties;
    }

    /**
     * Labels are a Set, which by its contract holds no two elements that are equal.
     */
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
     * Returns false when no label set exists, so callers need no null check. Otherwise the answer
     * follows the set's contains; for example, labels {X} and query X gives true.
     */
    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends StorySnippet.StoryBaseBuilder<Builder, Story> implements OoiDetailedBuilder<Builder, Story> {

        private List<PageWidgetItem> mContentElements;
        private List<String> mProperties;
        private Set<Label> mLabels;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * The fields copied here must match the constructor's fields. mLabels goes through the
         * same CollectionUtils.safeCopy as the lists.
         */
        public Builder(Story copyFrom) {
            super(copyFrom);
            mContentElements = CollectionUtils.safeCopy(copyFrom.mContentElements);
            mProperties = CollectionUtils.safeCopy(copyFrom.mProperties);
            mLabels = CollectionUtils.safeCopy(copyFrom.mLabels);
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Story build() {
            return new Story(this);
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

        @JsonProperty("properties")
        public Builder properties(List<String> properties) {
            mProperties = properties;
            return this;
        }

        /**
         * Stores the given set itself; the built Story takes it through CollectionUtils.safeCopy.
         */
        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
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

        /**
         * Image edits apply to mImages only. contentElements may also hold items, but neither
         * addImage nor removeImage looks at them. Without replace the image is appended; with it,
         * the first equal image is overwritten in place.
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
         * A null list is left null. Otherwise the new list lacks only the first element equal to
         * image, and all others keep their order.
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
