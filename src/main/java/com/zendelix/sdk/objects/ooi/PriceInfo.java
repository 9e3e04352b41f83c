/*
 * Wraps a single display string for a price. Jackson builds it by calling priceText on a fresh
 * Builder and then build(), and newBuilder() seeds a Builder for an edited copy.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A price, as text for display.
 */
@JsonDeserialize(builder = PriceInfo.Builder.class)
public class PriceInfo implements Validatable {

    /**
     * Kept as text, so no amount or currency is parsed; a missing "priceText" leaves it null.
     */
    private final String mPriceText;

    private PriceInfo(Builder builder) {
        mPriceText = builder.mPriceText;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getPriceText() {
        return mPriceText;
    }

    @Override
    public boolean isValid() {
        // Returns true whether or not a price text is present.
        return true;
    }

    public static final class Builder {

        private String mPriceText;

        public Builder() {
        }

        public Builder(PriceInfo source) {
            mPriceText = source.mPriceText;
        }

        public PriceInfo build() {
            return new PriceInfo(this);
        }

        @JsonProperty("priceText")
        public Builder priceText(String priceText) {
            mPriceText = priceText;
            return this;
        }
    }
}
