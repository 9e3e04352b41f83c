package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;

/**
 * The snippet (short form) of a content object of type GUIDE.
 */
@JsonDeserialize(builder = GuideSnippet.Builder.class)
public class GuideSnippet extends Ooi {

    private final String mTeaserText;
    private final Category mGuideCategory;

    private GuideSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mGuideCategory = builder.mGuideCategory;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public Category getGuideCategory() {
        return mGuideCategory;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, GuideSnippet> {

        private String mTeaserText;
        private Category mGuideCategory;

        public Builder() {
            type(OoiType.GUIDE);
        }

        public Builder(GuideSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mGuideCategory = source.mGuideCategory;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public GuideSnippet build() {
            return new GuideSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("guideCategory")
        public Builder guideCategory(Category guideCategory) {
            mGuideCategory = guideCategory;
            return this;
        }
    }
}
