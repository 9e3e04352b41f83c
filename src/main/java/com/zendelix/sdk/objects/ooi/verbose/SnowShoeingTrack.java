package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type SNOW_SHOEING_TRACK.
 */
@JsonDeserialize(builder = SnowShoeingTrack.Builder.class)
public class SnowShoeingTrack extends WinterSportsTrackOoiDetailed {

    private SnowShoeingTrack(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, SnowShoeingTrack> {

        public Builder() {
            type(OoiType.SNOW_SHOEING_TRACK);
        }

        public Builder(SnowShoeingTrack source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SnowShoeingTrack build() {
            return new SnowShoeingTrack(this);
        }
    }
}
