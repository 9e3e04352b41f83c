/*
 * Stores the short form of a SLEDGING_TRACK content object, which adds a teaser text to the shared
 * Ooi data. Instances come only from a builder. builder() gives an empty Builder preset to
 * SLEDGING_TRACK, newBuilder() gives a Builder holding this instance's values, and build() hands
 * either one to the constructor. Jackson reads JSON through that same Builder, one @JsonProperty
 * setter per property.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type SLEDGING_TRACK.
 */
@JsonDeserialize(builder = SledgingTrackSnippet.Builder.class)
public class SledgingTrackSnippet extends Ooi {

    /**
     * Final and set once in the constructor; changing the value takes newBuilder(), a setter and
     * then build().
     */
    private final String mTeaserText;

    public SledgingTrackSnippet(SledgingTrackBaseBuilder<?, ? extends SledgingTrackSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static SledgingTrackBaseBuilder<?, ? extends SledgingTrackSnippet> builder() {
        return new Builder();
    }

    @Override
    public SledgingTrackBaseBuilder<?, ? extends SledgingTrackSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for SledgingTrackSnippet.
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
    public abstract static class SledgingTrackBaseBuilder<T extends SledgingTrackBaseBuilder<T, V>, V extends SledgingTrackSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public SledgingTrackBaseBuilder() {
            type(OoiType.SLEDGING_TRACK);
        }

        public SledgingTrackBaseBuilder(SledgingTrackSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        /**
         * The JSON key "teaserText" maps here; a missing key leaves the field null.
         */
        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends SledgingTrackBaseBuilder<Builder, SledgingTrackSnippet> {

        public Builder() {
        }

        public Builder(SledgingTrackSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public SledgingTrackSnippet build() {
            return new SledgingTrackSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
