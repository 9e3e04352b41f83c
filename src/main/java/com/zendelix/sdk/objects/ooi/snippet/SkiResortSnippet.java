/*
 * Models the short form of a SKIRESORT content object: the Ooi fields plus a teaser text.
 * Construction always goes through a SkiResortBaseBuilder. That is either a new Builder from
 * builder(), preset to SKIRESORT, or one from newBuilder() that starts with this instance's
 * values. Jackson follows the first path, calling the @JsonProperty setters and then build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type SKIRESORT.
 */
@JsonDeserialize(builder = SkiResortSnippet.Builder.class)
public class SkiResortSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Accepts any SkiResortBaseBuilder, so a builder of a subclass can pass itself here;
     * super(builder) fills the Ooi fields before the teaser text is read.
     */
    public SkiResortSnippet(SkiResortBaseBuilder<?, ? extends SkiResortSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static SkiResortBaseBuilder<?, ? extends SkiResortSnippet> builder() {
        return new Builder();
    }

    @Override
    public SkiResortBaseBuilder<?, ? extends SkiResortSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for SkiResortSnippet.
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
    public abstract static class SkiResortBaseBuilder<T extends SkiResortBaseBuilder<T, V>, V extends SkiResortSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public SkiResortBaseBuilder() {
            type(OoiType.SKIRESORT);
        }

        public SkiResortBaseBuilder(SkiResortSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        /**
         * Returns self(), which Builder implements as this, so a chain such as
         * builder().teaserText("a").build() keeps working on the same builder.
         */
        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends SkiResortBaseBuilder<Builder, SkiResortSnippet> {

        public Builder() {
        }

        public Builder(SkiResortSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public SkiResortSnippet build() {
            return new SkiResortSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
