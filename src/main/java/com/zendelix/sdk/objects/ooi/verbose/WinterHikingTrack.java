package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type WINTER_HIKING_TRACK.
 */
@JsonDeserialize(builder = WinterHikingTrack.Builder.class)
public class WinterHikingTrack extends WinterSportsTrackOoiDetailed {

    private WinterHikingTrack(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, WinterHikingTrack> {

        public Builder() {
            type(OoiType.WINTER_HIKING_TRACK);
        }

        public Builder(WinterHikingTrack source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public WinterHikingTrack build() {
            return new WinterHikingTrack(this);
        }
    }
}
