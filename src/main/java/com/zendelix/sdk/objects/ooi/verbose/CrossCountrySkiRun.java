package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type CROSS_COUNTRY_SKI_RUN.
 */
@JsonDeserialize(builder = CrossCountrySkiRun.Builder.class)
public class CrossCountrySkiRun extends WinterSportsTrackOoiDetailed {

    private CrossCountrySkiRun(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, CrossCountrySkiRun> {

        public Builder() {
            type(OoiType.CROSS_COUNTRY_SKI_RUN);
        }

        public Builder(CrossCountrySkiRun source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public CrossCountrySkiRun build() {
            return new CrossCountrySkiRun(this);
        }
    }
}
