package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.ProtectedAreaInfo;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type REGION.
 */
@JsonDeserialize(builder = Region.Builder.class)
public class Region extends OoiDetailed {

    private final List<PageWidgetItem> mContentElements;
    private final List<IdObject> mHighlights;
    private final ProtectedAreaInfo mProtectedAreaInfo;

    private Region(Builder builder) {
        super(builder);
        mContentElements = CollectionUtils.safeCopy(builder.mContentElements);
        mHighlights = CollectionUtils.safeCopy(builder.mHighlights);
        mProtectedAreaInfo = builder.mProtectedAreaInfo;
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

    public List<IdObject> getHighlights() {
        return mHighlights;
    }

    public ProtectedAreaInfo getProtectedAreaInfo() {
        return mProtectedAreaInfo;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Region> {

        private List<PageWidgetItem> mContentElements;
        private List<IdObject> mHighlights;
        private ProtectedAreaInfo mProtectedAreaInfo;

        public Builder() {
            type(OoiType.REGION);
        }

        public Builder(Region source) {
            super(source);
            mContentElements = CollectionUtils.safeCopy(source.mContentElements);
            mHighlights = CollectionUtils.safeCopy(source.mHighlights);
            mProtectedAreaInfo = source.mProtectedAreaInfo;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Region build() {
            return new Region(this);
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
    }
}
