package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.Times;

/**
 * The snippet (short form) of a content object of type TRACK.
 */
@JsonDeserialize(builder = TrackSnippet.Builder.class)
public class TrackSnippet extends Ooi {

    private final String mTeaserText;
    private final Metrics mMetrics;
    private final Times mTimes;

    private TrackSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mMetrics = builder.mMetrics;
        mTimes = builder.mTimes;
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

    public Metrics getMetrics() {
        return mMetrics;
    }

    public Times getTimes() {
        return mTimes;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, TrackSnippet> {

        private String mTeaserText;
        private Metrics mMetrics;
        private Times mTimes;

        public Builder() {
            type(OoiType.TRACK);
        }

        public Builder(TrackSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mMetrics = source.mMetrics;
            mTimes = source.mTimes;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public TrackSnippet build() {
            return new TrackSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("metrics")
        public Builder metrics(Metrics metrics) {
            mMetrics = metrics;
            return this;
        }

        @JsonProperty("times")
        public Builder times(Times times) {
            mTimes = times;
            return this;
        }
    }
}
