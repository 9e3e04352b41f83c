package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type SKIRESORT.
 */
@JsonDeserialize(builder = SkiResort.Builder.class)
public class SkiResort extends OoiDetailed {

    private SkiResort(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, SkiResort> {

        public Builder() {
            type(OoiType.SKIRESORT);
        }

        public Builder(SkiResort source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SkiResort build() {
            return new SkiResort(this);
        }
    }
}
