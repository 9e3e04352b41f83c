/*
 * Wraps the one share link the API returns for an object in an immutable value, which Jackson
 * fills through Builder.url() and build().
 */
package com.zendelix.sdk.objects.community.share;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A share link for an object.
 */
@JsonDeserialize(builder = ShareableObject.Builder.class)
public class ShareableObject implements Validatable {

    private final String mUrl;

    private ShareableObject(Builder builder) {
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

    /**
     * Returns true even when url is null, as when the JSON had no url key.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mUrl;

        public Builder() {
        }

        /**
         * Lets newBuilder() start from the existing link, which url() can then replace.
         */
        public Builder(ShareableObject source) {
            mUrl = source.mUrl;
        }

        public ShareableObject build() {
            return new ShareableObject(this);
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }
    }
}
