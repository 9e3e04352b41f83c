/*
 * Records one flag, whether the user has access to premium parts. Jackson reads it through
 * Builder.isUserAccess and build(), and writes it through the annotated getter.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Whether the signed-in user may see the premium parts of an object.
 */
@JsonDeserialize(builder = Premium.Builder.class)
public class Premium implements Validatable {

    /**
     * Primitive boolean, so a JSON object without "isUserAccess" yields false.
     */
    private final boolean mIsUserAccess;

    private Premium(Builder builder) {
        mIsUserAccess = builder.mIsUserAccess;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Without this annotation Jackson would derive the name "userAccess" from the is-prefixed
     * getter; the annotation keeps the written name equal to the one the Builder reads.
     */
    @JsonProperty("isUserAccess")
    public boolean isUserAccess() {
        return mIsUserAccess;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private boolean mIsUserAccess;

        public Builder() {
        }

        public Builder(Premium source) {
            mIsUserAccess = source.mIsUserAccess;
        }

        public Premium build() {
            return new Premium(this);
        }

        @JsonProperty("isUserAccess")
        public Builder isUserAccess(boolean isUserAccess) {
            mIsUserAccess = isUserAccess;
            return this;
        }
    }
}
