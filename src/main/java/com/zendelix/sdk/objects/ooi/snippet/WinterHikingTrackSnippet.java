/*
 * Models the short form of a winter hiking track, which adds only a teaser text to the Ooi fields.
 * Deserialization runs through Builder: Jackson calls the teaserText setter for the matching key,
 * then build(), whose result copies the value into a final field. newBuilder() starts a Builder
 * from an existing object. WinterHikingTrackBaseBuilder is generic over its own type so that a
 * subclass builder inherits the setter with the subclass as its return type.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type WINTER_HIKING_TRACK.
 */
@JsonDeserialize(builder = WinterHikingTrackSnippet.Builder.class)
public class WinterHikingTrackSnippet extends Ooi {

    private final String mTeaserText;

    /**
     * Accepts any builder derived from the base builder, so the same constructor serves the plain
     * snippet and any subclass that passes its builder through super.
     */
    public WinterHikingTrackSnippet(WinterHikingTrackBaseBuilder<?, ? extends WinterHikingTrackSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    public static WinterHikingTrackBaseBuilder<?, ? extends WinterHikingTrackSnippet> builder() {
        return new Builder();
    }

    @Override
    public WinterHikingTrackBaseBuilder<?, ? extends WinterHikingTrackSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for WinterHikingTrackSnippet.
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
    public abstract static class WinterHikingTrackBaseBuilder<T extends WinterHikingTrackBaseBuilder<T, V>, V extends WinterHikingTrackSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public WinterHikingTrackBaseBuilder() {
            // A fresh builder gets OoiType.WINTER_HIKING_TRACK here. The copy constructor does not
            // call type and passes copyFrom to the base builder instead.
            type(OoiType.WINTER_HIKING_TRACK);
        }

        public WinterHikingTrackBaseBuilder(WinterHikingTrackSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends WinterHikingTrackBaseBuilder<Builder, WinterHikingTrackSnippet> {

        public Builder() {
        }

        public Builder(WinterHikingTrackSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public WinterHikingTrackSnippet build() {
            return new WinterHikingTrackSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
