package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type STORY.
 */
@JsonDeserialize(builder = StorySnippet.Builder.class)
public class StorySnippet extends Ooi {

    private final String mTeaserText;

    private StorySnippet(Builder builder) {
        super(builder);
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

    public String getTeaserText() {
        return mTeaserText;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, StorySnippet> {

        private String mTeaserText;

        public Builder() {
            type(OoiType.STORY);
        }

        public Builder(StorySnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public StorySnippet build() {
            return new StorySnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }
    }
}
