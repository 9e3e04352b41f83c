/*
 * Represents a SKI_RUN content object in short form, holding one teaser text beyond the Ooi
 * fields. The no-arg builder constructor sets the type to SKI_RUN before anything else, so both
 * builder() and Jackson start from that type. Jackson then applies each @JsonProperty setter and
 * calls build(). newBuilder() instead loads this instance into a Builder for making a changed
 * copy.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type SKI_RUN.
 */
@JsonDeserialize(builder = SkiRunSnippet.Builder.class)
public class SkiRunSnippet extends Ooi {

    private final String mTeaserText;

    public SkiRunSnippet(SkiRunBaseBuilder<?, ? extends SkiRunSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static SkiRunBaseBuilder<?, ? extends SkiRunSnippet> builder() {
        return new Builder();
    }

    @Override
    public SkiRunBaseBuilder<?, ? extends SkiRunSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for SkiRunSnippet.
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
    public abstract static class SkiRunBaseBuilder<T extends SkiRunBaseBuilder<T, V>, V extends SkiRunSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public SkiRunBaseBuilder() {
            type(OoiType.SKI_RUN);
        }

        /**
         * Does not call type(...); the type of a copied builder is whatever super(copyFrom) leaves
         * in place.
         */
        public SkiRunBaseBuilder(SkiRunSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends SkiRunBaseBuilder<Builder, SkiRunSnippet> {

        public Builder() {
        }

        public Builder(SkiRunSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public SkiRunSnippet build() {
            return new SkiRunSnippet(this);
        }

        /**
         * Closes the self-type loop: with T bound to Builder, every inherited setter returns
         * Builder and the chain stays on the concrete type.
         */
        @Override
        public Builder self() {
            return this;
        }
    }
}
