/*
 * Pairs a search type with the filter settings offered for it, read from JSON through the
 * Builder's "type" and "filterSettings" setters. The list passes through CollectionUtils.safeCopy
 * both when an object is built and when a Builder is made from an object. isValid() accepts any
 * state.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.filter.FilterSetting;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The filters offered for one search type.
 */
@JsonDeserialize(builder = SearchSetting.Builder.class)
public class SearchSetting implements Validatable {

    private final SearchSetting.Type mType;
    private final List<FilterSetting> mFilterSettings;

    private SearchSetting(Builder builder) {
        mType = builder.mType;
        mFilterSettings = CollectionUtils.safeCopy(builder.mFilterSettings);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public SearchSetting.Type getType() {
        return mType;
    }

    public List<FilterSetting> getFilterSettings() {
        return mFilterSettings;
    }

    /**
     * The search types with settings.
     */
    public enum Type {
        /**
         * ALL is the only constant, so "all" is the only type value Jackson maps to a constant
         * here.
         */
        @JsonProperty("all") ALL("all");

        /**
         * Same text as the constant's JSON name.
         */
        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }
    }

    @Override
    public boolean isValid() {
        // Always true, even with a null type or list.
        return true;
    }

    public static final class Builder {

        private SearchSetting.Type mType;
        private List<FilterSetting> mFilterSettings;

        public Builder() {
        }

        public Builder(SearchSetting source) {
            mType = source.mType;
            mFilterSettings = CollectionUtils.safeCopy(source.mFilterSettings);
        }

        public SearchSetting build() {
            return new SearchSetting(this);
        }

        @JsonProperty("type")
        public Builder type(SearchSetting.Type type) {
            mType = type;
            return this;
        }

        @JsonProperty("filterSettings")
        public Builder filterSettings(List<FilterSetting> filterSettings) {
            // Stored as given; safeCopy runs only in build() and the copying constructor, so
            // changes made to the passed list before build() are still seen.
            mFilterSettings = filterSettings;
            return this;
        }
    }
}
