/*
 * Holds the immutable short form of a lodging object: the shared Ooi fields, a teaser text and
 * price information, and either extra field may be null. Builders are the only source. builder()
 * starts with the type LODGING, and newBuilder() starts from this snippet's fields. Jackson
 * deserializes by feeding JSON properties to the nested Builder and calling build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.PriceInfo;

/**
 * The snippet (short form) of a content object of type LODGING.
 */
@JsonDeserialize(builder = LodgingSnippet.Builder.class)
public class LodgingSnippet extends Ooi {

    private final String mTeaserText;
    private final PriceInfo mPriceInfo;

    public LodgingSnippet(LodgingBaseBuilder<?, ? extends LodgingSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mPriceInfo = builder.mPriceInfo;
    }

    public static LodgingBaseBuilder<?, ? extends LodgingSnippet> builder() {
        return new Builder();
    }

    @Override
    public LodgingBaseBuilder<?, ? extends LodgingSnippet> newBuilder() {
        // Copies references, so the new builder shares this snippet's PriceInfo object rather than
        // a copy of it. The result is a plain LodgingSnippet unless a subclass overrides this.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for LodgingSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public PriceInfo getPriceInfo() {
        return mPriceInfo;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class LodgingBaseBuilder<T extends LodgingBaseBuilder<T, V>, V extends LodgingSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private PriceInfo mPriceInfo;

        public LodgingBaseBuilder() {
            type(OoiType.LODGING);
        }

        public LodgingBaseBuilder(LodgingSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mPriceInfo = copyFrom.mPriceInfo;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("priceInfo")
        public T priceInfo(PriceInfo priceInfo) {
            mPriceInfo = priceInfo;
            return self();
        }
    }

    public static final class Builder extends LodgingBaseBuilder<Builder, LodgingSnippet> {

        public Builder() {
        }

        public Builder(LodgingSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public LodgingSnippet build() {
            return new LodgingSnippet(this);
        }

        @Override
        public Builder self() {
            // Returning this is what lets the inherited setters, typed as T, hand back Builder for
            // further chaining.
            return this;
        }
    }
}
