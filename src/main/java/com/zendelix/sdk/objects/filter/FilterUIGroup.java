/*
 * Holds a filter group's name, title and selection Type as an immutable value. Jackson builds it
 * through Builder and reads the type string into a constant by its @JsonProperty name. build()
 * then copies the three values into final fields, and newBuilder() copies them back.
 */
package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A group of filters shown together.
 */
@JsonDeserialize(builder = FilterUIGroup.Builder.class)
public class FilterUIGroup implements Validatable {

    private final String mName;
    private final String mTitle;
    private final FilterUIGroup.Type mType;

    private FilterUIGroup(Builder builder) {
        mName = builder.mName;
        mTitle = builder.mTitle;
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

    public String getTitle() {
        return mTitle;
    }

    public FilterUIGroup.Type getType() {
        return mType;
    }

    /**
     * Whether one or several filters of a group can be picked.
     */
    public enum Type {
        /**
         * JSON singleSelect and multiSelect map to these two constants, and mRawValue holds the
         * same string; any other type value has no constant.
         */
        @JsonProperty("singleSelect") SINGLE_SELECT("singleSelect"),
        @JsonProperty("multiSelect") MULTI_SELECT("multiSelect");

        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }
    }

    /**
     * Checks nothing, so a group without a type still passes, even though callers then cannot tell
     * single from multi selection.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mTitle;
        private FilterUIGroup.Type mType;

        public Builder() {
        }

        /**
         * Copies all three fields for newBuilder(), so a changed group can be built while this one
         * stays as it is.
         */
        public Builder(FilterUIGroup source) {
            mName = source.mName;
            mTitle = source.mTitle;
            mType = source.mType;
        }

        public FilterUIGroup build() {
            return new FilterUIGroup(this);
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("type")
        public Builder type(FilterUIGroup.Type type) {
            mType = type;
            return this;
        }
    }
}
