package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A country whose outdoor qualifications a user can state.
 */
@JsonDeserialize(builder = OutdoorQualificationCountry.Builder.class)
public class OutdoorQualificationCountry extends IdObject {

    private final String mTitle;

    private OutdoorQualificationCountry(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, OutdoorQualificationCountry> {

        private String mTitle;

        public Builder() {
        }

        public Builder(OutdoorQualificationCountry source) {
            super(source);
            mTitle = source.mTitle;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public OutdoorQualificationCountry build() {
            return new OutdoorQualificationCountry(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }
    }
}
