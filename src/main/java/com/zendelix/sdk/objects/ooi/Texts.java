package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.Validatable;

/**
 * The texts of an object.
 */
@JsonDeserialize(builder = Texts.Builder.class)
public class Texts implements Validatable {

    private final String mTitle;
    private final String mShort;
    private final String mLong;
    private final String mBusinessHours;
    private final String mTerms;

    private Texts(Builder builder) {
        mTitle = builder.mTitle;
        mShort = builder.mShort;
        mLong = builder.mLong;
        mBusinessHours = builder.mBusinessHours;
        mTerms = builder.mTerms;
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

    public String getShort() {
        return mShort;
    }

    public String getLong() {
        return mLong;
    }

    public String getBusinessHours() {
        return mBusinessHours;
    }

    public String getTerms() {
        return mTerms;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private String mShort;
        private String mLong;
        private String mBusinessHours;
        private String mTerms;

        public Builder() {
        }

        public Builder(Texts source) {
            mTitle = source.mTitle;
            mShort = source.mShort;
            mLong = source.mLong;
            mBusinessHours = source.mBusinessHours;
            mTerms = source.mTerms;
        }

        public Texts build() {
            return new Texts(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("short")
        public Builder shortText(String shortValue) {
            mShort = shortValue;
            return this;
        }

        @JsonProperty("long")
        public Builder longText(String longValue) {
            mLong = longValue;
            return this;
        }

        @JsonProperty("businessHours")
        public Builder businessHours(String businessHours) {
            mBusinessHours = businessHours;
            return this;
        }

        @JsonProperty("terms")
        public Builder terms(String terms) {
            mTerms = terms;
            return this;
        }
    }
}
