/*
 * Holds the immutable short form of a landing-page object: the shared Ooi fields plus a teaser
 * text. Values enter only through a builder. builder() returns one with the type preset to
 * LANDING_PAGE, and newBuilder() returns one seeded from an existing snippet. Jackson deserializes
 * through the nested Builder and ends with build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type LANDING_PAGE.
 */
@JsonDeserialize(builder = LandingPageSnippet.Builder.class)
public class LandingPageSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Public and typed on the base builder so that a subclass builder can pass itself in;
     * super(builder) fills the shared fields first.
     */
    public LandingPageSnippet(LandingPageBaseBuilder<?, ? extends LandingPageSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static LandingPageBaseBuilder<?, ? extends LandingPageSnippet> builder() {
        return new Builder();
    }

    @Override
    public LandingPageBaseBuilder<?, ? extends LandingPageSnippet> newBuilder() {
        // Seeds a Builder with every field of this snippet, type included. That builder makes a
        // plain LandingPageSnippet, so a subclass has to override this to keep its own fields.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for LandingPageSnippet.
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
    public abstract static class LandingPageBaseBuilder<T extends LandingPageBaseBuilder<T, V>, V extends LandingPageSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public LandingPageBaseBuilder() {
            // A later type(...) call on the builder overwrites this preset.
            type(OoiType.LANDING_PAGE);
        }

        public LandingPageBaseBuilder(LandingPageSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends LandingPageBaseBuilder<Builder, LandingPageSnippet> {

        public Builder() {
        }

        public Builder(LandingPageSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public LandingPageSnippet build() {
            return new LandingPageSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
