package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type GUIDE.
 */
@JsonDeserialize(builder = Guide.Builder.class)
public class Guide extends OoiDetailed {

    private final RelatedRegion mGuideRegion;
    private final List<PageContent> mPageContents;
    private final List<IdObject> mTop10;

    private Guide(Builder builder) {
        super(builder);
        mGuideRegion = builder.mGuideRegion;
        mPageContents = CollectionUtils.safeCopy(builder.mPageContents);
        mTop10 = CollectionUtils.safeCopy(builder.mTop10);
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

    public RelatedRegion getGuideRegion() {
        return mGuideRegion;
    }

    public List<PageContent> getPageContents() {
        return mPageContents;
    }

    public List<IdObject> getTop10() {
        return mTop10;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Guide> {

        private RelatedRegion mGuideRegion;
        private List<PageContent> mPageContents;
        private List<IdObject> mTop10;

        public Builder() {
            type(OoiType.GUIDE);
        }

        public Builder(Guide source) {
            super(source);
            mGuideRegion = source.mGuideRegion;
            mPageContents = CollectionUtils.safeCopy(source.mPageContents);
            mTop10 = CollectionUtils.safeCopy(source.mTop10);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Guide build() {
            return new Guide(this);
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
            mTop10 = top10;
            return this;
        }
    }
}
