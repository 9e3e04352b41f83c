/*
 * Pairs an OoiType with the title under which the project offers it. Instances are built by hand
 * or by Jackson through the Builder, and newBuilder() carries both values into a new builder.
 */
package com.zendelix.sdk.objects.project;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A content type the project offers, with its title.
 */
@JsonDeserialize(builder = ContentType.Builder.class)
public class ContentType implements Validatable {

    private final OoiType mName;
    private final String mTitle;

    private ContentType(Builder builder) {
        mName = builder.mName;
        mTitle = builder.mTitle;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public OoiType getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Always true: neither the type nor the title is checked, so a ContentType with a null name
     * still counts as valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private OoiType mName;
        private String mTitle;

        public Builder() {
        }

        public Builder(ContentType source) {
            mName = source.mName;
            mTitle = source.mTitle;
        }

        public ContentType build() {
            return new ContentType(this);
        }

        /**
         * The JSON property is called name but holds an OoiType, which getName() returns exactly
         * as it was set.
         */
        @JsonProperty("name")
        public Builder name(OoiType name) {
            mName = name;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }
    }
}
