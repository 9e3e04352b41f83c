/*
 * Holds the short form of a knowledge page: the Ooi superclass part plus a teaser title, a teaser
 * text and a teaser image given as an IdObject. Jackson builds it through Builder, calling one
 * annotated setter for each "teaser..." property present and then build(). build() hands the
 * builder to the constructor, which takes each field as is. The self-typed abstract base builder
 * sets the type to KNOWLEDGE_PAGE and can be extended by the builder of the detailed form.
 * newBuilder() loads an instance into a fresh Builder for an edited copy.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * The snippet (short form) of a content object of type KNOWLEDGE_PAGE.
 */
@JsonDeserialize(builder = KnowledgePageSnippet.Builder.class)
public class KnowledgePageSnippet extends Ooi {

    private final String mTeaserTitle;
    private final String mTeaserText;
    private final IdObject mTeaserImage;

    /**
     * Reads the three teaser fields directly from the builder; any that were never set stay null
     * in the snippet.
     */
    public KnowledgePageSnippet(KnowledgePageBaseBuilder<?, ? extends KnowledgePageSnippet> builder) {
        super(builder);
        mTeaserTitle = builder.mTeaserTitle;
        mTeaserText = builder.mTeaserText;
        // Stores the builder's IdObject reference unchanged, so the snippet and its builder share
        // that object.
        mTeaserImage = builder.mTeaserImage;
    }

    public static KnowledgePageBaseBuilder<?, ? extends KnowledgePageSnippet> builder() {
        return new Builder();
    }

    @Override
    public KnowledgePageBaseBuilder<?, ? extends KnowledgePageSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for KnowledgePageSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserTitle() {
        return mTeaserTitle;
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public IdObject getTeaserImage() {
        return mTeaserImage;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class KnowledgePageBaseBuilder<T extends KnowledgePageBaseBuilder<T, V>, V extends KnowledgePageSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserTitle;
        private String mTeaserText;
        private IdObject mTeaserImage;

        public KnowledgePageBaseBuilder() {
            // Not repeated in the copy constructor, which gets the type through super(copyFrom).
            type(OoiType.KNOWLEDGE_PAGE);
        }

        public KnowledgePageBaseBuilder(KnowledgePageSnippet copyFrom) {
            super(copyFrom);
            mTeaserTitle = copyFrom.mTeaserTitle;
            mTeaserText = copyFrom.mTeaserText;
            // Copies all three teaser fields, so a builder made by newBuilder() rebuilds an equal
            // snippet if no setter is called.
            mTeaserImage = copyFrom.mTeaserImage;
        }

        @JsonProperty("teaserTitle")
        public T teaserTitle(String teaserTitle) {
            // Each teaser setter replaces only its own field; the other two keep whatever was set
            // or copied in before.
            mTeaserTitle = teaserTitle;
            return self();
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("teaserImage")
        public T teaserImage(IdObject teaserImage) {
            // Passing null removes a teaser image copied in from an existing snippet.
            mTeaserImage = teaserImage;
            return self();
        }
    }

    public static final class Builder extends KnowledgePageBaseBuilder<Builder, KnowledgePageSnippet> {

        /**
         * The implicit super() applies the KNOWLEDGE_PAGE type before Jackson calls any setter.
         */
        public Builder() {
        }

        public Builder(KnowledgePageSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public KnowledgePageSnippet build() {
            return new KnowledgePageSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
