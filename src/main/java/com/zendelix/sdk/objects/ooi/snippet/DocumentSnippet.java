/*
 * Holds the short form of a document: the Ooi superclass part plus a teaser text, fixed once
 * built. The only way in is a builder. Jackson instantiates Builder, calls teaserText(...) for
 * "teaserText" and then build(), and build() hands the builder to the constructor. The self-typed
 * abstract base builder sets the type to DOCUMENT and can be extended by the builder of the
 * detailed form. newBuilder() does the reverse, so an instance can be copied, changed and rebuilt.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type DOCUMENT.
 */
@JsonDeserialize(builder = DocumentSnippet.Builder.class)
public class DocumentSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * The wildcard parameter admits any builder deriving from the base builder, so a subclass's
     * constructor can pass its own builder up through super(builder).
     */
    public DocumentSnippet(DocumentBaseBuilder<?, ? extends DocumentSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static DocumentBaseBuilder<?, ? extends DocumentSnippet> builder() {
        return new Builder();
    }

    @Override
    public DocumentBaseBuilder<?, ? extends DocumentSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for DocumentSnippet.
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
    public abstract static class DocumentBaseBuilder<T extends DocumentBaseBuilder<T, V>, V extends DocumentSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public DocumentBaseBuilder() {
            // The copy constructor does not repeat this call; the type of a copied builder comes
            // from super(copyFrom).
            type(OoiType.DOCUMENT);
        }

        public DocumentBaseBuilder(DocumentSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends DocumentBaseBuilder<Builder, DocumentSnippet> {

        /**
         * The implicit super() sets the DOCUMENT type, so a Builder created by Jackson needs no
         * type property.
         */
        public Builder() {
        }

        public Builder(DocumentSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public DocumentSnippet build() {
            return new DocumentSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
