package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.Validatable;

/**
 * A group of filters shown together.
 */
@JsonDeserialize(builder = FilterUIGroup.Builder.class)
public class FilterUIGroup implements Validatable {

    private final FilterUIGroup.Type mType;

    private FilterUIGroup(Builder builder) {
        mType = builder.mType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public FilterUIGroup.Type getType() {
        return mType;
    }

    /**
     * Whether one or several filters of a group can be picked.
     */
    public enum Type {
        @JsonProperty("singleSelect") SINGLE_SELECT("singleSelect"),
        @JsonProperty("multiSelect") MULTI_SELECT("multiSelect");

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

        private FilterUIGroup.Type mType;

        public Builder() {
        }

        public Builder(FilterUIGroup source) {
            mType = source.mType;
        }

        public FilterUIGroup build() {
            return new FilterUIGroup(this);
        }

        @JsonProperty("type")
        public Builder type(FilterUIGroup.Type type) {
            mType = type;
            return this;
        }
    }
}
