/*
 * Holds the short form of a gastronomy object: the Ooi superclass part plus a teaser text. Jackson
 * creates Builder, as named by @JsonDeserialize, calls teaserText(...) for the "teaserText"
 * property and then build(), which passes the builder to the constructor. The abstract base
 * builder fixes the type at GASTRONOMY and is self-typed, so the builder of the detailed form can
 * extend it while setters keep the concrete return type. newBuilder() copies an existing instance
 * into a fresh Builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type GASTRONOMY.
 */
@JsonDeserialize(builder = GastronomySnippet.Builder.class)
public class GastronomySnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Takes the abstract base builder, so a subclass can construct itself from its own builder
     * through super(builder).
     */
    public GastronomySnippet(GastronomyBaseBuilder<?, ? extends GastronomySnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static GastronomyBaseBuilder<?, ? extends GastronomySnippet> builder() {
        return new Builder();
    }

    @Override
    public GastronomyBaseBuilder<?, ? extends GastronomySnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for GastronomySnippet.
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
    public abstract static class GastronomyBaseBuilder<T extends GastronomyBaseBuilder<T, V>, V extends GastronomySnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public GastronomyBaseBuilder() {
            // Only the no-argument path sets the type; the copy constructor leaves it to
            // super(copyFrom).
            type(OoiType.GASTRONOMY);
        }

        public GastronomyBaseBuilder(GastronomySnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends GastronomyBaseBuilder<Builder, GastronomySnippet> {

        /**
         * Through the implicit super(), every Builder made this way starts with type GASTRONOMY.
         */
        public Builder() {
        }

        public Builder(GastronomySnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public GastronomySnippet build() {
            return new GastronomySnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
