/*
 * Pairs a filter value string with a Category. Jackson builds it through Builder, calling value
 * and category for the properties present and then build(); a nested "category" object is
 * deserialized as a Category by whatever rules that type declares. newBuilder() gives a Builder
 * seeded from this option.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.category.Category;

/**
 * An option of the map content filter.
 */
@JsonDeserialize(builder = MapContentOption.Builder.class)
public class MapContentOption implements Validatable {

    private final String mValue;
    private final Category mCategory;

    private MapContentOption(Builder builder) {
        mValue = builder.mValue;
        mCategory = builder.mCategory;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getValue() {
        return mValue;
    }

    public Category getCategory() {
        return mCategory;
    }

    @Override
    public boolean isValid() {
        // Returns true with no checks, so a null value or category still passes.
        return true;
    }

    public static final class Builder {

        private String mValue;
        private Category mCategory;

        public Builder() {
        }

        public Builder(MapContentOption source) {
            // The Category reference is copied, not the object, so the new Builder and this option
            // share one Category instance.
            mValue = source.mValue;
            mCategory = source.mCategory;
        }

        public MapContentOption build() {
            return new MapContentOption(this);
        }

        @JsonProperty("value")
        public Builder value(String value) {
            mValue = value;
            return this;
        }

        @JsonProperty("category")
        public Builder category(Category category) {
            mCategory = category;
            return this;
        }
    }
}
