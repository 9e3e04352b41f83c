/*
 * Ties a filter's name and title to its Filter and its FilterUI. Jackson reads the nested filter
 * and ui objects through their own builders and passes them to Builder.filter() and ui(). build()
 * then copies the four values into final fields.
 */
package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * One filter of a search: its parameter and how it is shown.
 */
@JsonDeserialize(builder = FilterSetting.Builder.class)
public class FilterSetting implements Validatable {

    private final String mName;
    private final String mTitle;
    private final Filter mFilter;
    private final FilterUI mUI;

    private FilterSetting(Builder builder) {
        mName = builder.mName;
        mTitle = builder.mTitle;
        mFilter = builder.mFilter;
        mUI = builder.mUI;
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

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Pins the property name to ui when an instance is written out, the same key the builder's
     * ui() setter reads, whatever bean name the mapper would derive from getUI.
     */
    @JsonProperty("ui")
    public FilterUI getUI() {
        return mUI;
    }

    /**
     * Checks neither the filter nor the ui, so a setting missing either one is still valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mTitle;
        private Filter mFilter;
        private FilterUI mUI;

        public Builder() {
        }

        /**
         * Copies references, so the copy shares its Filter and FilterUI with this setting.
         */
        public Builder(FilterSetting source) {
            mName = source.mName;
            mTitle = source.mTitle;
            mFilter = source.mFilter;
            mUI = source.mUI;
        }

        public FilterSetting build() {
            return new FilterSetting(this);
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

        @JsonProperty("filter")
        public Builder filter(Filter filter) {
            mFilter = filter;
            return this;
        }

        @JsonProperty("ui")
        public Builder ui(FilterUI UI) {
            mUI = UI;
            return this;
        }
    }
}
