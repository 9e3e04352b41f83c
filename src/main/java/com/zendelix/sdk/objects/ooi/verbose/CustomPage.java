package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type CUSTOM_PAGE.
 */
@JsonDeserialize(builder = CustomPage.Builder.class)
public class CustomPage extends OoiDetailed {

    private final List<PageContent> mPageContents;

    private CustomPage(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, CustomPage> {

        private List<PageContent> mPageContents;

        public Builder() {
            type(OoiType.CUSTOM_PAGE);
        }

        public Builder(CustomPage source) {
            super(source);
            mPageContents = CollectionUtils.safeCopy(source.mPageContents);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public CustomPage build() {
            return new CustomPage(this);
        }

        @JsonProperty("pageContents")
        public Builder pageContents(List<PageContent> pageContents) {
            mPageContents = pageContents;
            return this;
        }
    }
}
