/*
 * Holds the short form of a POI content object: the shared Ooi fields plus a teaser text, set only
 * through a builder. Jackson creates Builder with its no-arg constructor, which presets the type
 * to POI. It feeds each JSON property to the matching @JsonProperty setter, then calls build(),
 * which passes the builder to the constructor. newBuilder() reverses this, seeding a Builder from
 * an instance so an altered copy can be built.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type POI.
 */
@JsonDeserialize(builder = PoiSnippet.Builder.class)
public class PoiSnippet extends Ooi {

    private final String mTeaserText;

    public PoiSnippet(PoiBaseBuilder<?, ? extends PoiSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static PoiBaseBuilder<?, ? extends PoiSnippet> builder() {
        return new Builder();
    }

    @Override
    public PoiBaseBuilder<?, ? extends PoiSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for PoiSnippet.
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
    public abstract static class PoiBaseBuilder<T extends PoiBaseBuilder<T, V>, V extends PoiSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public PoiBaseBuilder() {
            type(OoiType.POI);
        }

        /**
         * Copies the teaser text after super(copyFrom) has copied the shared fields; type(...) is
         * not called here, so the type is whatever that copy brings over.
         */
        public PoiBaseBuilder(PoiSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends PoiBaseBuilder<Builder, PoiSnippet> {

        public Builder() {
        }

        public Builder(PoiSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public PoiSnippet build() {
            return new PoiSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
