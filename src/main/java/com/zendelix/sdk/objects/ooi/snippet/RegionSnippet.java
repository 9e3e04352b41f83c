package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type REGION.
 */
@JsonDeserialize(builder = RegionSnippet.Builder.class)
public class RegionSnippet extends Ooi {

    private final String mTeaserText;

    private RegionSnippet(Builder builder) {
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

    public static final class Builder extends OoiBaseBuilder<Builder, RegionSnippet> {

        private String mTeaserText;

        public Builder() {
            type(OoiType.REGION);
        }

        public Builder(RegionSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public RegionSnippet build() {
            return new RegionSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }
    }
}
