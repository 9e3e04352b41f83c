package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type LANDING_PAGE.
 */
@JsonDeserialize(builder = LandingPageSnippet.Builder.class)
public class LandingPageSnippet extends Ooi {

    private final String mTeaserText;

    private LandingPageSnippet(Builder builder) {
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

    public static final class Builder extends OoiBaseBuilder<Builder, LandingPageSnippet> {

        private String mTeaserText;

        public Builder() {
            type(OoiType.LANDING_PAGE);
        }

        public Builder(LandingPageSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public LandingPageSnippet build() {
            return new LandingPageSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }
    }
}
