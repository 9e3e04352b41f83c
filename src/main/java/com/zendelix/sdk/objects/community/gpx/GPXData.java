package com.zendelix.sdk.objects.community.gpx;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A GPX file's content.
 */
@JsonDeserialize(builder = GPXData.Builder.class)
public class GPXData implements Validatable {

    private final String mGpx;

    private GPXData(Builder builder) {
        mGpx = builder.mGpx;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getGpx() {
        return mGpx;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mGpx;

        public Builder() {
        }

        public Builder(GPXData source) {
            mGpx = source.mGpx;
        }

        public GPXData build() {
            return new GPXData(this);
        }

        @JsonProperty("gpx")
        public Builder gpx(String gpx) {
            mGpx = gpx;
            return this;
        }
    }
}
