/*
 * Describes one value a filter could take: its name, the value string, how many results it would
 * match, whether it is already active, and a relevance score. Jackson fills it through Builder,
 * with one setter per JSON key, and build() copies the five values into final fields. newBuilder()
 * copies them back so a changed copy can be made.
 */
package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A filter value with the number of hits it would give.
 */
@JsonDeserialize(builder = FilterSuggestion.Builder.class)
public class FilterSuggestion implements Validatable {

    private final String mName;
    private final String mValue;
    /**
     * A long, so counts above the int range still fit; a missing count reads as 0.
     */
    private final long mCount;
    private final boolean mIsActive;
    private final float mRelevance;

    private FilterSuggestion(Builder builder) {
        mName = builder.mName;
        mValue = builder.mValue;
        mCount = builder.mCount;
        mIsActive = builder.mIsActive;
        mRelevance = builder.mRelevance;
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

    public long getCount() {
        return mCount;
    }

    /**
     * Keeps the JSON name isActive when an instance is written out; from an is-getter alone,
     * Jackson would name the property active.
     */
    @JsonProperty("isActive")
    public boolean isActive() {
        return mIsActive;
    }

    /** How well the suggestion fits; higher first. */
    public float getRelevance() {
        return mRelevance;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mValue;
        /**
         * Primitive builder fields default to 0, false and 0.0f, and keep those values for any key
         * missing from the JSON.
         */
        private long mCount;
        private boolean mIsActive;
        private float mRelevance;

        public Builder() {
        }

        public Builder(FilterSuggestion source) {
            mName = source.mName;
            mValue = source.mValue;
            mCount = source.mCount;
            mIsActive = source.mIsActive;
            mRelevance = source.mRelevance;
        }

        public FilterSuggestion build() {
            return new FilterSuggestion(this);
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

        @JsonProperty("count")
        public Builder count(long count) {
            mCount = count;
            return this;
        }

        /**
         * The same isActive key the getter writes, so an instance that is written out reads back
         * with the same flag.
         */
        @JsonProperty("isActive")
        public Builder isActive(boolean isActive) {
            mIsActive = isActive;
            return this;
        }

        @JsonProperty("relevance")
        public Builder relevance(float relevance) {
            mRelevance = relevance;
            return this;
        }
    }
}
