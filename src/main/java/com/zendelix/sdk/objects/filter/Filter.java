/*
 * Pairs a filter's parameter type with the kind of values it holds and the id of a difficulties
 * group. Jackson builds it through Builder and maps the type and dataType strings to enum
 * constants by their @JsonProperty names. build() then copies the three values into final fields.
 */
package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The parameter behind a filter setting.
 */
@JsonDeserialize(builder = Filter.Builder.class)
public class Filter implements Validatable {

    private final Parameter.Type mType;
    private final Filter.DataType mDataType;
    private final String mDifficultiesGroupId;

    private Filter(Builder builder) {
        mType = builder.mType;
        mDataType = builder.mDataType;
        mDifficultiesGroupId = builder.mDifficultiesGroupId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Parameter.Type getType() {
        return mType;
    }

    public Filter.DataType getDataType() {
        return mDataType;
    }

    public String getDifficultiesGroupId() {
        return mDifficultiesGroupId;
    }

    /**
     * What the values of a filter stand for.
     */
    public enum DataType {
        /**
         * The only constant; its mRawValue repeats the JSON name, and a dataType string other than
         * activityScale has no constant to map to.
         */
        @JsonProperty("activityScale") ACTIVITY_SCALE("activityScale");

        public final String mRawValue;

        DataType(String rawValue) {
            mRawValue = rawValue;
        }
    }

    /**
     * Puts no condition on the fields, so a filter with all three null is valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private Parameter.Type mType;
        private Filter.DataType mDataType;
        private String mDifficultiesGroupId;

        public Builder() {
        }

        /**
         * Copies all three fields, so newBuilder() can change one, such as the group id, and build
         * a new filter while this one stays as it is.
         */
        public Builder(Filter source) {
            mType = source.mType;
            mDataType = source.mDataType;
            mDifficultiesGroupId = source.mDifficultiesGroupId;
        }

        public Filter build() {
            return new Filter(this);
        }

        @JsonProperty("type")
        public Builder type(Parameter.Type type) {
            mType = type;
            return this;
        }

        @JsonProperty("dataType")
        public Builder dataType(Filter.DataType dataType) {
            mDataType = dataType;
            return this;
        }

        @JsonProperty("difficultiesGroupId")
        public Builder difficultiesGroupId(String difficultiesGroupId) {
            mDifficultiesGroupId = difficultiesGroupId;
            return this;
        }
    }
}
