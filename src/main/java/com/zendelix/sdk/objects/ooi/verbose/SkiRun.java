package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type SKI_RUN.
 */
@JsonDeserialize(builder = SkiRun.Builder.class)
public class SkiRun extends WinterSportsTrackOoiDetailed {

    private SkiRun(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, SkiRun> {

        public Builder() {
            type(OoiType.SKI_RUN);
        }

        public Builder(SkiRun source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SkiRun build() {
            return new SkiRun(this);
        }
    }
}
