package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = KnowledgePageSnippet.Builder.class)
public class KnowledgePageSnippet extends Ooi {

    private final String mTeaserTitle;
    private final String mTeaserText;

    private KnowledgePageSnippet(Builder builder) {
        super(builder);
        mTeaserTitle = builder.mTeaserTitle;
        mTeaserText = builder.mTeaserText;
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

    public String getTeaserTitle() {
        return mTeaserTitle;
    }

    public String getTeaserText() {
        return mTeaserText;
    }


    public static final class Builder extends OoiBaseBuilder<Builder, KnowledgePageSnippet> {

        private String mTeaserTitle;
        private String mTeaserText;

        public Builder() {
            type(OoiType.KNOWLEDGE_PAGE);
        }

        public Builder(KnowledgePageSnippet source) {
            super(source);
            mTeaserTitle = source.mTeaserTitle;
            mTeaserText = source.mTeaserText;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public KnowledgePageSnippet build() {
            return new KnowledgePageSnippet(this);
        }

        @JsonProperty("teaserTitle")
        public Builder teaserTitle(String teaserTitle) {
            mTeaserTitle = teaserTitle;
            return this;
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }
    }
}
