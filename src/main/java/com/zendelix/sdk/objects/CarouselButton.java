/*
 * Holds one carousel button as an immutable value: its title, whether it is highlighted, and the
 * Subscription it offers. Jackson reads it through the nested Builder named in @JsonDeserialize,
 * calling each @JsonProperty setter and then build(). Code can do the same by hand, or start from
 * an existing button with newBuilder().
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Subscription;

/**
 * A button of a carousel and the subscription it sells.
 */
@JsonDeserialize(builder = CarouselButton.Builder.class)
public class CarouselButton implements Validatable {

    private final String mTitle;
    private final boolean mIsHighlighted;
    private final Subscription mSubscription;

    /**
     * Reads the builder's fields once here, so later changes to that builder do not reach this
     * instance.
     */
    private CarouselButton(Builder builder) {
        mTitle = builder.mTitle;
        mIsHighlighted = builder.mIsHighlighted;
        mSubscription = builder.mSubscription;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Without this name Jackson would expose an "is" boolean getter as "highlighted", which would
     * not match the builder's "isHighlighted" key.
     */
    @JsonProperty("isHighlighted")
    public boolean isHighlighted() {
        return mIsHighlighted;
    }

    public Subscription getSubscription() {
        return mSubscription;
    }

    @Override
    public boolean isValid() {
        // Accepts every button, including one with no title or subscription.
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private boolean mIsHighlighted;
        private Subscription mSubscription;

        public Builder() {
        }

        public Builder(CarouselButton source) {
            mTitle = source.mTitle;
            mIsHighlighted = source.mIsHighlighted;
            mSubscription = source.mSubscription;
        }

        public CarouselButton build() {
            return new CarouselButton(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("isHighlighted")
        public Builder isHighlighted(boolean isHighlighted) {
            mIsHighlighted = isHighlighted;
            return this;
        }

        @JsonProperty("subscription")
        public Builder subscription(Subscription subscription) {
            mSubscription = subscription;
            return this;
        }
    }
}
