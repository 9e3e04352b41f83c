package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type MOUNTAIN_LIFT.
 */
@JsonDeserialize(builder = MountainLift.Builder.class)
public class MountainLift extends OoiDetailed {

    private MountainLift(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, MountainLift> {

        public Builder() {
            type(OoiType.MOUNTAIN_LIFT);
        }

        public Builder(MountainLift source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public MountainLift build() {
            return new MountainLift(this);
        }
    }
}
