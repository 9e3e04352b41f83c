/*
 * Adds a title to the IdObject fields. The Builder keeps the title itself, leaves the rest to
 * IdObject.BaseBuilder, and Jackson reads JSON through it. newBuilder() seeds a builder with both
 * the base fields and the title, so an edited copy can be built while the original stays as it
 * was.
 */
package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * An entry of the platform's reference data (e.g. an image licence).
 */
@JsonDeserialize(builder = PlatformDataObject.Builder.class)
public class PlatformDataObject extends IdObject {

    private final String mTitle;

    private PlatformDataObject(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, PlatformDataObject> {

        private String mTitle;

        public Builder() {
        }

        /**
         * super(source) hands the base fields to IdObject.BaseBuilder; the title must be taken
         * over here as well, or a rebuilt copy would lose it.
         */
        public Builder(PlatformDataObject source) {
            super(source);
            mTitle = source.mTitle;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public PlatformDataObject build() {
            return new PlatformDataObject(this);
        }
    }
}
