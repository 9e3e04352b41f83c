package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type KNOWLEDGE_PAGE.
 */
@JsonDeserialize(builder = KnowledgePage.Builder.class)
public class KnowledgePage extends OoiDetailed {

    private final List<PageContent> mPageContents;

    private KnowledgePage(Builder builder) {
        super(builder);
        mPageContents = CollectionUtils.safeCopy(builder.mPageContents);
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

    public List<PageContent> getPageContents() {
        return mPageContents;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, KnowledgePage> {

        private List<PageContent> mPageContents;

        public Builder() {
            type(OoiType.KNOWLEDGE_PAGE);
        }

        public Builder(KnowledgePage source) {
            super(source);
            mPageContents = CollectionUtils.safeCopy(source.mPageContents);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public KnowledgePage build() {
            return new KnowledgePage(this);
        }

        @JsonProperty("pageContents")
        public Builder pageContents(List<PageContent> pageContents) {
            mPageContents = pageContents;
            return this;
        }
    }
}
