package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.PriceInfo;

/**
 * The snippet (short form) of a content object of type LODGING.
 */
@JsonDeserialize(builder = LodgingSnippet.Builder.class)
public class LodgingSnippet extends Ooi {

    private final String mTeaserText;
    private final OpenState mOpenState;
    private final PriceInfo mPriceInfo;

    private LodgingSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mOpenState = builder.mOpenState;
        mPriceInfo = builder.mPriceInfo;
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

    public OpenState getOpenState() {
        return mOpenState;
    }

    public PriceInfo getPriceInfo() {
        return mPriceInfo;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, LodgingSnippet> {

        private String mTeaserText;
        private OpenState mOpenState;
        private PriceInfo mPriceInfo;

        public Builder() {
            type(OoiType.LODGING);
        }

        public Builder(LodgingSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mOpenState = source.mOpenState;
            mPriceInfo = source.mPriceInfo;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public LodgingSnippet build() {
            return new LodgingSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("openState")
        public Builder openState(OpenState openState) {
            mOpenState = openState;
            return this;
        }

        @JsonProperty("priceInfo")
        public Builder priceInfo(PriceInfo priceInfo) {
            mPriceInfo = priceInfo;
            return this;
        }
    }
}
