/*
 * Models the short form of a track: a teaser text, metrics and times on top of what Ooi keeps,
 * held in final fields once built. Jackson deserializes it by creating Builder, calling the
 * setters whose @JsonProperty names match the JSON keys, then calling build(), which hands the
 * builder to the constructor. TrackBaseBuilder holds the track fields and is generic over its own
 * type, so setters chained on a subclass builder keep returning that subclass. Builder closes that
 * generic loop for the plain snippet, and newBuilder() goes the other way by seeding a Builder
 * from an existing snippet.
 */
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

    /**
     * Public and typed on the base builder so subclasses in other packages can pass their own
     * builder up. The fields are read straight from the builder's private members, which Java
     * permits inside one top-level class.
     */
    public TrackSnippet(TrackBaseBuilder<?, ? extends TrackSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mMetrics = builder.mMetrics;
        mTimes = builder.mTimes;
    }

    /**
     * The wildcard return type gives callers a TrackSnippet from build() without naming the
     * concrete Builder.
     */
    public static TrackBaseBuilder<?, ? extends TrackSnippet> builder() {
        return new Builder();
    }

    @Override
    public TrackBaseBuilder<?, ? extends TrackSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for TrackSnippet.
     */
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

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class TrackBaseBuilder<T extends TrackBaseBuilder<T, V>, V extends TrackSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private Metrics mMetrics;
        private Times mTimes;

        public TrackBaseBuilder() {
            // A builder made from scratch gets OoiType.TRACK here, before any setter runs; the
            // copy constructor below does not call type and hands copyFrom to the base builder
            // instead.
            type(OoiType.TRACK);
        }

        public TrackBaseBuilder(TrackSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mMetrics = copyFrom.mMetrics;
            mTimes = copyFrom.mTimes;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("metrics")
        public T metrics(Metrics metrics) {
            mMetrics = metrics;
            return self();
        }

        @JsonProperty("times")
        public T times(Times times) {
            mTimes = times;
            return self();
        }
    }

    public static final class Builder extends TrackBaseBuilder<Builder, TrackSnippet> {

        public Builder() {
        }

        public Builder(TrackSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public TrackSnippet build() {
            return new TrackSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
