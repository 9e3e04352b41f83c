/*
 * Holds the short form of a cross-country ski run: whatever the Ooi superclass takes from the
 * builder, plus a teaser text, with every field final. Values enter only through a builder.
 * Jackson, directed by @JsonDeserialize, creates Builder, passes the "teaserText" property to
 * teaserText(...) and calls build(), which hands the builder to the constructor. The abstract base
 * builder sets the type to CROSS_COUNTRY_SKI_RUN, and its T parameter lets the inherited setters
 * return the concrete builder. newBuilder() runs the other way, loading an existing instance into
 * a fresh Builder so an edited copy can be built.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type CROSS_COUNTRY_SKI_RUN.
 */
@JsonDeserialize(builder = CrossCountrySkiRunSnippet.Builder.class)
public class CrossCountrySkiRunSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Takes any base builder, not only Builder, so a subclass builder can pass itself through
     * super(builder); the teaser text is read from the builder's private field, which is visible
     * here because the builder is nested.
     */
    public CrossCountrySkiRunSnippet(CrossCountrySkiRunBaseBuilder<?, ? extends CrossCountrySkiRunSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static CrossCountrySkiRunBaseBuilder<?, ? extends CrossCountrySkiRunSnippet> builder() {
        return new Builder();
    }

    @Override
    public CrossCountrySkiRunBaseBuilder<?, ? extends CrossCountrySkiRunSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for CrossCountrySkiRunSnippet.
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
    public abstract static class CrossCountrySkiRunBaseBuilder<T extends CrossCountrySkiRunBaseBuilder<T, V>, V extends CrossCountrySkiRunSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public CrossCountrySkiRunBaseBuilder() {
            // Only this no-argument path passes the type; the copy constructor below does not call
            // type(...) and leaves that to super(copyFrom).
            type(OoiType.CROSS_COUNTRY_SKI_RUN);
        }

        public CrossCountrySkiRunBaseBuilder(CrossCountrySkiRunSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends CrossCountrySkiRunBaseBuilder<Builder, CrossCountrySkiRunSnippet> {

        /**
         * The implicit super() runs the base builder's no-argument constructor, so every Builder
         * made here, including by Jackson, already has type CROSS_COUNTRY_SKI_RUN.
         */
        public Builder() {
        }

        public Builder(CrossCountrySkiRunSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public CrossCountrySkiRunSnippet build() {
            return new CrossCountrySkiRunSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
