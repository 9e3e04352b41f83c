/*
 * Describes a licence by title, short title and URL, on top of whatever IdObject holds.
 * Construction runs through the Builder, which extends IdObject.BaseBuilder, so super(builder)
 * sets the base part before these three fields. Jackson uses the same Builder via
 * @JsonDeserialize, and newBuilder() overrides the base version to return this concrete Builder
 * seeded from the instance.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * The licence an image or text is published under.
 */
@JsonDeserialize(builder = License.Builder.class)
public class License extends IdObject {

    private final String mTitle;
    private final String mShortTitle;
    private final String mUrl;

    private License(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mShortTitle = builder.mShortTitle;
        mUrl = builder.mUrl;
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

    public String getShortTitle() {
        return mShortTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, License> {

        private String mTitle;
        private String mShortTitle;
        private String mUrl;

        public Builder() {
        }

        /**
         * Hands the IdObject part of the source to the base builder's copy constructor before the
         * three strings are copied.
         */
        public Builder(License source) {
            super(source);
            mTitle = source.mTitle;
            mShortTitle = source.mShortTitle;
            mUrl = source.mUrl;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public License build() {
            return new License(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("shortTitle")
        public Builder shortTitle(String shortTitle) {
            mShortTitle = shortTitle;
            return this;
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }
    }
}
