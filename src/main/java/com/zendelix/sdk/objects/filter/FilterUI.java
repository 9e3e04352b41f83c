/*
 * Describes how a filter is shown: the kind of control, a title, the group it belongs to and the
 * list of values it offers. Jackson reads the type string into a FilterUI.Type constant by its
 * @JsonProperty name, reads the group through FilterUIGroup's builder and reads each list entry as
 * a FilterValue. build() then copies everything into final fields, passing the list through
 * CollectionUtils.safeCopy, and newBuilder() does the same copy back into a Builder.
 */
package com.zendelix.sdk.objects.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * How a filter is shown.
 */
@JsonDeserialize(builder = FilterUI.Builder.class)
public class FilterUI implements Validatable {

    private final FilterUI.Type mType;
    private final String mTitle;
    private final FilterUIGroup mGroup;
    private final List<FilterValue> mValues;

    private FilterUI(Builder builder) {
        mType = builder.mType;
        mTitle = builder.mTitle;
        mGroup = builder.mGroup;
        // Stores CollectionUtils.safeCopy of the list, not the reference that the values() setter
        // stored in the builder.
        mValues = CollectionUtils.safeCopy(builder.mValues);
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

    public String getTitle() {
        return mTitle;
    }

    public FilterUIGroup getGroup() {
        return mGroup;
    }

    public List<FilterValue> getValues() {
        return mValues;
    }

    /**
     * The controls a filter can use.
     */
    public enum Type {
        /**
         * Each constant's JSON name equals its mRawValue; for example, RANGE_SLIDER is read from
         * and written as rangeSlider. A type string outside these six has no constant.
         */
        @JsonProperty("select") SELECT("select"),
        @JsonProperty("rangeSlider") RANGE_SLIDER("rangeSlider"),
        @JsonProperty("valueSlider") VALUE_SLIDER("valueSlider"),
        @JsonProperty("dateRangePicker") DATE_RANGE_PICKER("dateRangePicker"),
        @JsonProperty("datePicker") DATE_PICKER("datePicker"),
        @JsonProperty("monthRangePicker") MONTH_RANGE_PICKER("monthRangePicker");

        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }
    }

    /**
     * Accepts a FilterUI with no type, title, group or values set.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private FilterUI.Type mType;
        private String mTitle;
        private FilterUIGroup mGroup;
        private List<FilterValue> mValues;

        public Builder() {
        }

        public Builder(FilterUI source) {
            mType = source.mType;
            mTitle = source.mTitle;
            mGroup = source.mGroup;
            // Copies the list through CollectionUtils.safeCopy as well, in the same way as the
            // constructor.
            mValues = CollectionUtils.safeCopy(source.mValues);
        }

        public FilterUI build() {
            return new FilterUI(this);
        }

        @JsonProperty("type")
        public Builder type(FilterUI.Type type) {
            mType = type;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("group")
        public Builder group(FilterUIGroup group) {
            mGroup = group;
            return this;
        }

        @JsonProperty("values")
        public Builder values(List<FilterValue> values) {
            mValues = values;
            return this;
        }
    }
}
