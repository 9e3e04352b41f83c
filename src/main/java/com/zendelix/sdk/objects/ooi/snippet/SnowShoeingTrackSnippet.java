/*
 * Holds a SNOW_SHOEING_TRACK content object in short form: the Ooi data with an added teaser text.
 * The constructor takes any SnowShoeingTrackBaseBuilder, calls super(builder) for the shared part
 * and then reads the teaser text. Builder is the one concrete builder here. Jackson creates it
 * with the no-arg constructor, which presets the type, then calls each @JsonProperty setter and
 * finishes with build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type SNOW_SHOEING_TRACK.
 */
@JsonDeserialize(builder = SnowShoeingTrackSnippet.Builder.class)
public class SnowShoeingTrackSnippet extends Ooi {

    private final String mTeaserText;

    public SnowShoeingTrackSnippet(SnowShoeingTrackBaseBuilder<?, ? extends SnowShoeingTrackSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    /**
     * Typed as the base builder, yet it always returns a Builder whose type is already
     * SNOW_SHOEING_TRACK.
     */
    public static SnowShoeingTrackBaseBuilder<?, ? extends SnowShoeingTrackSnippet> builder() {
        return new Builder();
    }

    @Override
    public SnowShoeingTrackBaseBuilder<?, ? extends SnowShoeingTrackSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for SnowShoeingTrackSnippet.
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
    public abstract static class SnowShoeingTrackBaseBuilder<T extends SnowShoeingTrackBaseBuilder<T, V>, V extends SnowShoeingTrackSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public SnowShoeingTrackBaseBuilder() {
            type(OoiType.SNOW_SHOEING_TRACK);
        }

        public SnowShoeingTrackBaseBuilder(SnowShoeingTrackSnippet copyFrom) {
            // Copies the shared fields first, then the teaser text; the type is not set again
            // here.
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends SnowShoeingTrackBaseBuilder<Builder, SnowShoeingTrackSnippet> {

        public Builder() {
        }

        public Builder(SnowShoeingTrackSnippet copyFrom) {
            super(copyFrom);
        }

        /**
         * The constructor reads the builder's fields at this moment, so setters called on the
         * builder afterwards do not change the returned snippet.
         */
        @Override
        public SnowShoeingTrackSnippet build() {
            return new SnowShoeingTrackSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
