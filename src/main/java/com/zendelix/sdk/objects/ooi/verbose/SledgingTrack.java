package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type SLEDGING_TRACK.
 */
@JsonDeserialize(builder = SledgingTrack.Builder.class)
public class SledgingTrack extends WinterSportsTrackOoiDetailed {

    private SledgingTrack(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, SledgingTrack> {

        public Builder() {
            type(OoiType.SLEDGING_TRACK);
        }

        public Builder(SledgingTrack source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SledgingTrack build() {
            return new SledgingTrack(this);
        }
    }
}
