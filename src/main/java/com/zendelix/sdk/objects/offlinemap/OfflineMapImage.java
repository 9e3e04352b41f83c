/*
 * An immutable holder of one image URL, kept as a plain string, built through Builder and read by
 * Jackson through the same builder; newBuilder() prefills it for a changed copy.
 */
package com.zendelix.sdk.objects.offlinemap;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The preview image of an offline map.
 */
@JsonDeserialize(builder = OfflineMapImage.Builder.class)
public class OfflineMapImage implements Validatable {

    private final String mUrl;

    private OfflineMapImage(Builder builder) {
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
        // Always true, including when the URL is null.
        return true;
    }

    public static final class Builder {

        private String mUrl;

        public Builder() {
        }

        public Builder(OfflineMapImage source) {
            mUrl = source.mUrl;
        }

        public OfflineMapImage build() {
            return new OfflineMapImage(this);
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }
    }
}
