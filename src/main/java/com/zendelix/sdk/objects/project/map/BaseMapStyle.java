/*
 * Immutable value holding one base-map style name, filled from JSON by Jackson through the
 * Builder's annotated setter and then build(), or made in code via builder(). newBuilder() copies
 * the name into a fresh Builder, so a changed copy can be built without touching this instance.
 * The nested enum maps the JSON strings to constants, and isValid() accepts any state, including a
 * null name.
 */
package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A style of a base map.
 */
@JsonDeserialize(builder = BaseMapStyle.Builder.class)
public class BaseMapStyle implements Validatable {

    /**
     * Null when no name was set on the builder.
     */
    private final BaseMapStyle.Name mName;

    private BaseMapStyle(Builder builder) {
        mName = builder.mName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public BaseMapStyle.Name getName() {
        return mName;
    }

    /**
     * The styles.
     */
    public enum Name {
        @JsonProperty("summer") SUMMER("summer"),
        @JsonProperty("winter") WINTER("winter");

        public final String mRawValue;

        Name(String rawValue) {
            mRawValue = rawValue;
        }

        /**
         * The style with the given raw value, or null.
         */
        public static Name from(String rawValue) {
            // Linear scan over the constants; a null or unmatched rawValue falls through to return
            // null, and equals on a constant's non-null mRawValue never throws. E.g.
            // from("winter") returns WINTER, while from("Winter") returns null because the match
            // is case-sensitive.
            for (Name name : values()) {
                if (name.mRawValue.equals(rawValue)) {
                    return name;
                }
            }
            return null;
        }
    }

    @Override
    public boolean isValid() {
        // Always true, so a style passes validation even with a null name.
        return true;
    }

    public static final class Builder {

        private BaseMapStyle.Name mName;

        public Builder() {
        }

        public Builder(BaseMapStyle source) {
            mName = source.mName;
        }

        public BaseMapStyle build() {
            return new BaseMapStyle(this);
        }

        @JsonProperty("name")
        public Builder name(BaseMapStyle.Name name) {
            mName = name;
            return this;
        }
    }
}
