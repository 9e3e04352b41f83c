package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.OpenState;

/**
 * The snippet (short form) of a content object of type SNOW_SHOEING_TRACK.
 */
@JsonDeserialize(builder = SnowShoeingTrackSnippet.Builder.class)
public class SnowShoeingTrackSnippet extends Ooi {

    private final String mTeaserText;
    private final OpenState mOpenState;

    private SnowShoeingTrackSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mOpenState = builder.mOpenState;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public OpenState getOpenState() {
        return mOpenState;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, SnowShoeingTrackSnippet> {

        private String mTeaserText;
        private OpenState mOpenState;

        public Builder() {
            type(OoiType.SNOW_SHOEING_TRACK);
        }

        public Builder(SnowShoeingTrackSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mOpenState = source.mOpenState;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SnowShoeingTrackSnippet build() {
            return new SnowShoeingTrackSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("openState")
        public Builder openState(OpenState openState) {
            mOpenState = openState;
            return this;
        }
    }
}
