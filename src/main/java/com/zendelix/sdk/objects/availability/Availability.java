package com.zendelix.sdk.objects.availability;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Whether an object can be booked for a time.
 */
@JsonDeserialize(builder = Availability.Builder.class)
public class Availability implements Validatable {

    private final boolean mIsAvailable;

    private Availability(Builder builder) {
        mIsAvailable = builder.mIsAvailable;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @JsonProperty("isAvailable")
    public boolean isAvailable() {
        return mIsAvailable;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private boolean mIsAvailable;

        public Builder() {
        }

        public Builder(Availability source) {
            mIsAvailable = source.mIsAvailable;
        }

        public Availability build() {
            return new Availability(this);
        }

        @JsonProperty("isAvailable")
        public Builder isAvailable(boolean isAvailable) {
            mIsAvailable = isAvailable;
            return this;
        }
    }
}
