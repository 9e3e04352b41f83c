/*
 * Carries only the fields that IdObject holds, with a Builder that Jackson fills through whatever
 * setters IdObject.BaseBuilder provides before it calls build().
 */
package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A country whose outdoor qualifications a user can state.
 */
@JsonDeserialize(builder = OutdoorQualificationCountry.Builder.class)
public class OutdoorQualificationCountry extends IdObject {

    private OutdoorQualificationCountry(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, OutdoorQualificationCountry> {

        public Builder() {
        }

        public Builder(OutdoorQualificationCountry source) {
            super(source);
        }

        /**
         * Returns this typed as the concrete Builder, as the generic parameters of
         * IdObject.BaseBuilder require.
         */
        @Override
        public Builder self() {
            return this;
        }

        @Override
        public OutdoorQualificationCountry build() {
            return new OutdoorQualificationCountry(this);
        }
    }
}
