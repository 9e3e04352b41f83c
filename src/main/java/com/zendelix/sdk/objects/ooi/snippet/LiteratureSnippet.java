/*
 * Represents the short form of a literature object as an immutable value: the fields shared
 * through Ooi and a teaser text, which may be null. A builder is the only way in. builder()
 * returns one whose type is already LITERATURE, and newBuilder() returns one preloaded from this
 * instance. Jackson fills the nested Builder from JSON and then calls build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type LITERATURE.
 */
@JsonDeserialize(builder = LiteratureSnippet.Builder.class)
public class LiteratureSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Takes the abstract base builder rather than Builder, so the builders of subclasses can
     * construct through it too.
     */
    public LiteratureSnippet(LiteratureBaseBuilder<?, ? extends LiteratureSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static LiteratureBaseBuilder<?, ? extends LiteratureSnippet> builder() {
        return new Builder();
    }

    @Override
    public LiteratureBaseBuilder<?, ? extends LiteratureSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for LiteratureSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        // Here this has the static type LiteratureSnippet, so a subclass that does not override
        // apply still reaches the LiteratureSnippet overload.
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class LiteratureBaseBuilder<T extends LiteratureBaseBuilder<T, V>, V extends LiteratureSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public LiteratureBaseBuilder() {
            type(OoiType.LITERATURE);
        }

        public LiteratureBaseBuilder(LiteratureSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends LiteratureBaseBuilder<Builder, LiteratureSnippet> {

        public Builder() {
        }

        public Builder(LiteratureSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public LiteratureSnippet build() {
            return new LiteratureSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
