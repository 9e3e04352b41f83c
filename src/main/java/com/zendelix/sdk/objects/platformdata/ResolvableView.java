package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A view of the platform data that can be resolved by key.
 */
@JsonDeserialize(builder = ResolvableView.Builder.class)
public class ResolvableView implements Validatable {

    private final String mKey;
    private final String mTitle;

    private ResolvableView(Builder builder) {
        mKey = builder.mKey;
        mTitle = builder.mTitle;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mKey;
        private String mTitle;

        public Builder() {
        }

        public Builder(ResolvableView source) {
            mKey = source.mKey;
            mTitle = source.mTitle;
        }

        public ResolvableView build() {
            return new ResolvableView(this);
        }

        @JsonProperty("key")
        public Builder key(String key) {
            mKey = key;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }
    }
}
