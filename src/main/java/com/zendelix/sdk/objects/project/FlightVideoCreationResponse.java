package com.zendelix.sdk.objects.project;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The answer to a flight video request.
 */
@JsonDeserialize(builder = FlightVideoCreationResponse.Builder.class)
public class FlightVideoCreationResponse implements Validatable {

    private final String mUrl;

    private FlightVideoCreationResponse(Builder builder) {
        mUrl = builder.mUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mUrl;

        public Builder() {
        }

        public Builder(FlightVideoCreationResponse source) {
            mUrl = source.mUrl;
        }

        public FlightVideoCreationResponse build() {
            return new FlightVideoCreationResponse(this);
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }
    }
}
