/*
 * Holds one position as a display title and a raw value string, tagged with the coordinate system
 * it is written in. Jackson reads the type key as a Type constant through the @JsonProperty name
 * on each constant, then sets title and value and calls build. Type.from provides the same
 * string-to-constant mapping for code that has only the raw string.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A position written in one coordinate system.
 */
@JsonDeserialize(builder = CoordinatesItem.Builder.class)
public class CoordinatesItem implements Validatable {

    private final CoordinatesItem.Type mType;
    private final String mTitle;
    private final String mValue;

    private CoordinatesItem(Builder builder) {
        mType = builder.mType;
        mTitle = builder.mTitle;
        mValue = builder.mValue;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public CoordinatesItem.Type getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * The coordinate systems.
     */
    public enum Type {
        @JsonProperty("dd") DD("dd"),
        @JsonProperty("dms") DMS("dms"),
        @JsonProperty("utm") UTM("utm"),
        @JsonProperty("w3w") W3W("w3w"),
        @JsonProperty("other") OTHER("other");

        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }

        /**
         * The type with the given raw value, or null.
         */
        public static Type from(String rawValue) {
            // Scans the five constants in declaration order and compares case-sensitively.
            // from("utm") returns UTM, while from("UTM") returns null. from(null) also returns
            // null, because equals on a non-null raw value returns false for null.
            for (Type type : values()) {
                if (type.mRawValue.equals(rawValue)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Returns true even when the type or value is null.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private CoordinatesItem.Type mType;
        private String mTitle;
        private String mValue;

        public Builder() {
        }

        public Builder(CoordinatesItem source) {
            mType = source.mType;
            mTitle = source.mTitle;
            mValue = source.mValue;
        }

        public CoordinatesItem build() {
            return new CoordinatesItem(this);
        }

        @JsonProperty("type")
        public Builder type(CoordinatesItem.Type type) {
            mType = type;
            return this;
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
    }
}
