package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type OFFER.
 */
@JsonDeserialize(builder = Offer.Builder.class)
public class Offer extends OoiDetailed {

    private Offer(Builder builder) {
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

    public static final class Builder extends OoiDetailedBuilder<Builder, Offer> {

        public Builder() {
            type(OoiType.OFFER);
        }

        public Builder(Offer source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Offer build() {
            return new Offer(this);
        }
    }
}
