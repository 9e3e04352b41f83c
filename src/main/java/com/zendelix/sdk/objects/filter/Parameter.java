/*
 * An immutable search parameter: a name, a value kept as one string, and a Type saying how that
 * value is read. Instances come from Builder.build(), and Jackson uses the same builder through
 * the class annotation. newBuilder() copies all three fields into a fresh builder, so one field
 * can be changed on a copy.
 */
package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A search parameter and its value.
 */
@JsonDeserialize(builder = Parameter.Builder.class)
public class Parameter implements Validatable {

    private final String mName;
    /**
     * One string for every Type, including MULTI_VALUE and RANGE, so any splitting into parts is
     * left to the reader of the value.
     */
    private final String mValue;
    private final Parameter.Type mType;

    private Parameter(Builder builder) {
        mName = builder.mName;
        mValue = builder.mValue;
        mType = builder.mType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public Parameter.Type getType() {
        return mType;
    }

    /**
     * Whether a parameter takes one value or several, a switch's value, or a range of two values.
     */
    public enum Type {
        /**
         * The JsonProperty name decides the JSON text of each constant, for example "singleValue"
         * for SINGLE_VALUE rather than the constant's own name.
         */
        @JsonProperty("singleValue") SINGLE_VALUE("singleValue"),
        @JsonProperty("multiValue") MULTI_VALUE("multiValue"),
        @JsonProperty("bool") BOOL("bool"),
        @JsonProperty("range") RANGE("range");

        /**
         * Holds the same string as the JSON name, so code can get the wire text without going
         * through Jackson.
         */
        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }
    }

    /**
     * Always true; neither a missing name nor a missing type fails it.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mValue;
        /**
         * Stays null until type() is called, and getType() then returns null.
         */
        private Parameter.Type mType;

        public Builder() {
        }

        public Builder(Parameter source) {
            mName = source.mName;
            mValue = source.mValue;
            mType = source.mType;
        }

        public Parameter build() {
            return new Parameter(this);
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("value")
        public Builder value(String value) {
            mValue = value;
            return this;
        }

        @JsonProperty("type")
        public Builder type(Parameter.Type type) {
            mType = type;
            return this;
        }
    }
}
