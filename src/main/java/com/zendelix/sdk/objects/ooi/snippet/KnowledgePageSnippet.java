package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * The snippet (short form) of a content object of type KNOWLEDGE_PAGE.
 */
@JsonDeserialize(builder = KnowledgePageSnippet.Builder.class)
public class KnowledgePageSnippet extends Ooi {

    private final String mTeaserTitle;
    private final String mTeaserText;
    private final IdObject mTeaserImage;

    private KnowledgePageSnippet(Builder builder) {
        super(builder);
        mTeaserTitle = builder.mTeaserTitle;
        mTeaserText = builder.mTeaserText;
        mTeaserImage = builder.mTeaserImage;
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

    public IdObject getTeaserImage() {
        return mTeaserImage;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, KnowledgePageSnippet> {

        private String mTeaserTitle;
        private String mTeaserText;
        private IdObject mTeaserImage;

        public Builder() {
            type(OoiType.KNOWLEDGE_PAGE);
        }

        public Builder(KnowledgePageSnippet source) {
            super(source);
            mTeaserTitle = source.mTeaserTitle;
            mTeaserText = source.mTeaserText;
            mTeaserImage = source.mTeaserImage;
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

        @JsonProperty("teaserImage")
        public Builder teaserImage(IdObject teaserImage) {
            mTeaserImage = teaserImage;
            return this;
        }
    }
}
