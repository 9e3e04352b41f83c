package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.Validatable;

/**
 * The protection rules of a region.
 */
@JsonDeserialize(builder = ProtectedAreaInfo.Builder.class)
public class ProtectedAreaInfo implements Validatable {

    private final String mText;

    private ProtectedAreaInfo(Builder builder) {
        mText = builder.mText;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getText() {
        return mText;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mText;

        public Builder() {
        }

        public Builder(ProtectedAreaInfo source) {
            mText = source.mText;
        }

        public ProtectedAreaInfo build() {
            return new ProtectedAreaInfo(this);
        }

        @JsonProperty("text")
        public Builder text(String text) {
            mText = text;
            return this;
        }
    }
}
