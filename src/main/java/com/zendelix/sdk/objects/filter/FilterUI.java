package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.Validatable;

/**
 * How a filter is shown.
 */
@JsonDeserialize(builder = FilterUI.Builder.class)
public class FilterUI implements Validatable {

    private final FilterUI.Type mType;
    private final FilterUIGroup mGroup;

    private FilterUI(Builder builder) {
        mType = builder.mType;
        mGroup = builder.mGroup;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public FilterUI.Type getType() {
        return mType;
    }

    public FilterUIGroup getGroup() {
        return mGroup;
    }

    /**
     * The controls a filter can use.
     */
    public enum Type {
        @JsonProperty("select") SELECT("select"),
        @JsonProperty("rangeSlider") RANGE_SLIDER("rangeSlider"),
        @JsonProperty("valueSlider") VALUE_SLIDER("valueSlider");

        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private FilterUI.Type mType;
        private FilterUIGroup mGroup;

        public Builder() {
        }

        public Builder(FilterUI source) {
            mType = source.mType;
            mGroup = source.mGroup;
        }

        public FilterUI build() {
            return new FilterUI(this);
        }

        @JsonProperty("type")
        public Builder type(FilterUI.Type type) {
            mType = type;
            return this;
        }

        @JsonProperty("group")
        public Builder group(FilterUIGroup group) {
            mGroup = group;
            return this;
        }
    }
}
