/*
 * Holds a category icon as an IdObject with a colour string and an image URL, read through the
 * nested Builder. Because equality comes from IdObject, two icons with the same id are equal even
 * when their colour or URL differ.
 */
package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A category icon; the color is a hex string.
 */
@JsonDeserialize(builder = Icon.Builder.class)
public class Icon extends IdObject {

    private final String mColor;
    private final String mUrl;

    private Icon(Builder builder) {
        super(builder);
        mColor = builder.mColor;
        mUrl = builder.mUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getColor() {
        return mColor;
    }

    public String getUrl() {
        return mUrl;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, Icon> {

        private String mColor;
        private String mUrl;

        public Builder() {
        }

        /**
         * Copies the id through super(source) and then the colour and URL, so newBuilder() returns
         * a builder holding every field of the source.
         */
        public Builder(Icon source) {
            super(source);
            mColor = source.mColor;
            mUrl = source.mUrl;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Icon build() {
            return new Icon(this);
        }

        @JsonProperty("color")
        public Builder color(String color) {
            // Stored as the string given; nothing checks that it is hex.
            mColor = color;
            return this;
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }
    }
}
