package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;
import java.util.Set;

/**
 * The detailed form of a content object of type STORY.
 */
@JsonDeserialize(builder = Story.Builder.class)
public class Story extends OoiDetailed {

    private final List<PageWidgetItem> mContentElements;
    private final List<String> mProperties;
    private final Set<Label> mLabels;

    private Story(Builder builder) {
        super(builder);
        mContentElements = CollectionUtils.safeCopy(builder.mContentElements);
        mProperties = CollectionUtils.safeCopy(builder.mProperties);
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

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

    public Set<Label> getLabels() {
        return mLabels;
    }

    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Story> {

        private List<PageWidgetItem> mContentElements;
        private List<String> mProperties;
        private Set<Label> mLabels;

        public Builder() {
            type(OoiType.STORY);
        }

        public Builder(Story source) {
            super(source);
            mContentElements = CollectionUtils.safeCopy(source.mContentElements);
            mProperties = CollectionUtils.safeCopy(source.mProperties);
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Story build() {
            return new Story(this);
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

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
