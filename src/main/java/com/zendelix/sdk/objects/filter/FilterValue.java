/*
 * An immutable value object for one choice a filter offers, with a display title, a raw value and
 * two flags. It is built either by chaining setters on Builder and calling build(), or by Jackson,
 * which the class annotation routes through the same Builder. newBuilder() returns a builder
 * prefilled with this object's fields, so a changed copy can be made without touching the
 * original.
 */
package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * One value a filter offers.
 */
@JsonDeserialize(builder = FilterValue.Builder.class)
public class FilterValue implements Validatable {

    private final String mTitle;
    private final String mValue;
    private final boolean mIsDefault;
    private final boolean mIsInvert;

    /**
     * Private, so an instance is made only through Builder.build(); each field is read once from
     * the builder, and later builder changes do not reach the built object.
     */
    private FilterValue(Builder builder) {
        mTitle = builder.mTitle;
        mValue = builder.mValue;
        mIsDefault = builder.mIsDefault;
        mIsInvert = builder.mIsInvert;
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

    public String getValue() {
        return mValue;
    }

    /**
     * Without this annotation, Jackson would name the property of an is-prefixed boolean getter
     * "default"; the annotation keeps the written name equal to the "isDefault" key the builder
     * reads.
     */
    @JsonProperty("isDefault")
    public boolean isDefault() {
        return mIsDefault;
    }

    /**
     * Written as "isInvert" for the same reason, so the JSON written and the JSON read use one
     * key.
     */
    @JsonProperty("isInvert")
    public boolean isInvert() {
        return mIsInvert;
    }

    /**
     * Returns true for every instance; no field is checked, so null title or value still passes.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private String mValue;
        /**
         * Primitive flags start as false, so a JSON object without "isDefault" or "isInvert"
         * builds with both flags false.
         */
        private boolean mIsDefault;
        private boolean mIsInvert;

        public Builder() {
        }

        public Builder(FilterValue source) {
            mTitle = source.mTitle;
            mValue = source.mValue;
            mIsDefault = source.mIsDefault;
            mIsInvert = source.mIsInvert;
        }

        public FilterValue build() {
            return new FilterValue(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("value")
        public Builder value(String value) {
            mValue = value;
            return this;
        }

        @JsonProperty("isDefault")
        public Builder isDefault(boolean isDefault) {
            mIsDefault = isDefault;
            return this;
        }

        @JsonProperty("isInvert")
        public Builder isInvert(boolean isInvert) {
            mIsInvert = isInvert;
            return this;
        }
    }
}
