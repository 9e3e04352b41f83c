/*
 * Holds the short form of a custom page: the Ooi superclass part plus a teaser text. Jackson
 * builds it through Builder, as named by @JsonDeserialize. It calls teaserText(...) for the
 * "teaserText" property and then build(), which passes the builder to the constructor. The
 * abstract base builder fixes the type at CUSTOM_PAGE and is self-typed so that setters keep the
 * concrete builder type. newBuilder() copies an instance back into a Builder for modification.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type CUSTOM_PAGE.
 */
@JsonDeserialize(builder = CustomPageSnippet.Builder.class)
public class CustomPageSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Accepts the abstract base builder, so a subclass of this snippet can be built from its own
     * builder through super(builder).
     */
    public CustomPageSnippet(CustomPageBaseBuilder<?, ? extends CustomPageSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static CustomPageBaseBuilder<?, ? extends CustomPageSnippet> builder() {
        return new Builder();
    }

    @Override
    public CustomPageBaseBuilder<?, ? extends CustomPageSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for CustomPageSnippet.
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
    public abstract static class CustomPageBaseBuilder<T extends CustomPageBaseBuilder<T, V>, V extends CustomPageSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public CustomPageBaseBuilder() {
            // Set in the no-argument constructor only; a builder made by copying gets its type
            // from super(copyFrom) instead.
            type(OoiType.CUSTOM_PAGE);
        }

        public CustomPageBaseBuilder(CustomPageSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends CustomPageBaseBuilder<Builder, CustomPageSnippet> {

        /**
         * Reaches the base constructor through the implicit super(), so the CUSTOM_PAGE type is
         * set before any setter runs.
         */
        public Builder() {
        }

        public Builder(CustomPageSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public CustomPageSnippet build() {
            return new CustomPageSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
