/*
 * Holds the bottom part of a carousel: a title and a text for the subscription terms, plus a list
 * of footer links. Jackson builds it through the nested Builder. The list passes through
 * CollectionUtils.safeCopy when a footer is built and again when a builder is seeded from an
 * existing footer, so the builder and the built object each keep whatever safeCopy returns.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The footer of a carousel: the subscription terms and links.
 */
@JsonDeserialize(builder = CarouselFooter.Builder.class)
public class CarouselFooter implements Validatable {

    private final String mSubscriptionTermsTitle;
    private final String mSubscriptionTermsText;
    private final List<CarouselFooterLinks> mFooterLinks;

    private CarouselFooter(Builder builder) {
        mSubscriptionTermsTitle = builder.mSubscriptionTermsTitle;
        mSubscriptionTermsText = builder.mSubscriptionTermsText;
        mFooterLinks = CollectionUtils.safeCopy(builder.mFooterLinks);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getSubscriptionTermsTitle() {
        return mSubscriptionTermsTitle;
    }

    public String getSubscriptionTermsText() {
        return mSubscriptionTermsText;
    }

    public List<CarouselFooterLinks> getFooterLinks() {
        return mFooterLinks;
    }

    @Override
    public boolean isValid() {
        // Returns true for any footer, whether or not its texts or links are set.
        return true;
    }

    public static final class Builder {

        private String mSubscriptionTermsTitle;
        private String mSubscriptionTermsText;
        private List<CarouselFooterLinks> mFooterLinks;

        public Builder() {
        }

        public Builder(CarouselFooter source) {
            mSubscriptionTermsTitle = source.mSubscriptionTermsTitle;
            mSubscriptionTermsText = source.mSubscriptionTermsText;
            mFooterLinks = CollectionUtils.safeCopy(source.mFooterLinks);
        }

        public CarouselFooter build() {
            return new CarouselFooter(this);
        }

        @JsonProperty("subscriptionTermsTitle")
        public Builder subscriptionTermsTitle(String subscriptionTermsTitle) {
            mSubscriptionTermsTitle = subscriptionTermsTitle;
            return this;
        }

        @JsonProperty("subscriptionTermsText")
        public Builder subscriptionTermsText(String subscriptionTermsText) {
            mSubscriptionTermsText = subscriptionTermsText;
            return this;
        }

        @JsonProperty("footerLinks")
        public Builder footerLinks(List<CarouselFooterLinks> footerLinks) {
            // Stores the given list as it is; it goes through safeCopy only when build() runs, so
            // changes made to the list before that point show up in the built footer.
            mFooterLinks = footerLinks;
            return this;
        }
    }
}
