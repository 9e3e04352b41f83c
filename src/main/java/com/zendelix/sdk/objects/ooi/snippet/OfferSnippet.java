/*
 * Holds the immutable short form of an offer object: the shared Ooi fields and a teaser text. A
 * builder supplies the values. builder() starts with the type OFFER, and newBuilder() starts with
 * this snippet's current values. Jackson reads JSON into the nested Builder and then calls
 * build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type OFFER.
 */
@JsonDeserialize(builder = OfferSnippet.Builder.class)
public class OfferSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Takes any OfferBaseBuilder so the builder of a subclass can reuse it. The teaser text is
     * read from the builder's private field, which the nesting lets the outer class reach.
     */
    public OfferSnippet(OfferBaseBuilder<?, ? extends OfferSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static OfferBaseBuilder<?, ? extends OfferSnippet> builder() {
        return new Builder();
    }

    @Override
    public OfferBaseBuilder<?, ? extends OfferSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for OfferSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class OfferBaseBuilder<T extends OfferBaseBuilder<T, V>, V extends OfferSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public OfferBaseBuilder() {
            type(OoiType.OFFER);
        }

        public OfferBaseBuilder(OfferSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends OfferBaseBuilder<Builder, OfferSnippet> {

        public Builder() {
        }

        public Builder(OfferSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public OfferSnippet build() {
            // Each call creates a new snippet, so one builder can produce several instances, each
            // fixed at the values the builder held at that moment.
            return new OfferSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
