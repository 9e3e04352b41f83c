/*
 * Holds one footer link as an immutable pair of the link target and the text shown for it, read
 * from the JSON keys "link" and "linkText" through the nested Builder.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A link in the footer of a carousel.
 */
@JsonDeserialize(builder = CarouselFooterLinks.Builder.class)
public class CarouselFooterLinks implements Validatable {

    private final String mLink;
    private final String mLinkText;

    private CarouselFooterLinks(Builder builder) {
        mLink = builder.mLink;
        mLinkText = builder.mLinkText;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Seeds a builder with both fields, so one can change only the text and build a new link while
     * this one stays as it is.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getLink() {
        return mLink;
    }

    public String getLinkText() {
        return mLinkText;
    }

    @Override
    public boolean isValid() {
        // Every instance counts as valid, even with both strings null.
        return true;
    }

    public static final class Builder {

        private String mLink;
        private String mLinkText;

        public Builder() {
        }

        public Builder(CarouselFooterLinks source) {
            mLink = source.mLink;
            mLinkText = source.mLinkText;
        }

        public CarouselFooterLinks build() {
            return new CarouselFooterLinks(this);
        }

        @JsonProperty("link")
        public Builder link(String link) {
            mLink = link;
            return this;
        }

        @JsonProperty("linkText")
        public Builder linkText(String linkText) {
            mLinkText = linkText;
            return this;
        }
    }
}
