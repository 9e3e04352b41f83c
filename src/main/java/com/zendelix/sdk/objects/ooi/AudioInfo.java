/*
 * Holds the URL of an audio guide. Jackson sets it through Builder.url and then calls build, and
 * isValid reports whether a URL was given.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The audio guide attached to an image.
 */
@JsonDeserialize(builder = AudioInfo.Builder.class)
public class AudioInfo implements Validatable {

    private final String mUrl;

    private AudioInfo(Builder builder) {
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
     * Valid exactly when a URL was set. A builder on which url was never called, or a JSON object
     * without a url key, leaves the URL null, and this returns false.
     */
    @Override
    public boolean isValid() {
        return mUrl != null;
    }

    public static final class Builder {

        private String mUrl;

        public Builder() {
        }

        public Builder(AudioInfo source) {
            mUrl = source.mUrl;
        }

        public AudioInfo build() {
            return new AudioInfo(this);
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }
    }
}
