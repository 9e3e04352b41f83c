/*
 * Holds an icon's name and color, filled in by hand or by Jackson through the Builder;
 * newBuilder() carries both values into a new builder for editing.
 */
package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * An icon of the platform's icon font.
 */
@JsonDeserialize(builder = IconFontIcon.Builder.class)
public class IconFontIcon implements Validatable {

    private final String mName;
    private final String mColor;

    private IconFontIcon(Builder builder) {
        mName = builder.mName;
        mColor = builder.mColor;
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

    public String getColor() {
        return mColor;
    }

    /**
     * Accepts every instance, even one whose name and color are null, since no field is checked.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mColor;

        /**
         * Jackson uses this no-argument constructor, then calls the annotated setters and finally
         * build().
         */
        public Builder() {
        }

        public Builder(IconFontIcon source) {
            mName = source.mName;
            mColor = source.mColor;
        }

        public IconFontIcon build() {
            return new IconFontIcon(this);
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("color")
        public Builder color(String color) {
            mColor = color;
            return this;
        }
    }
}
