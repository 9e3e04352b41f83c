/*
 * An immutable pair of a map name and a style string, both plain strings that are not parsed here.
 * Builder, which Jackson also uses, sets them, and newBuilder() copies both into a fresh builder
 * for a changed copy. isValid() always returns true, so a null name or style passes.
 */
package com.zendelix.sdk.objects.offlinemap;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The map an offline map was downloaded from.
 */
@JsonDeserialize(builder = OfflineMapConfig.Builder.class)
public class OfflineMapConfig implements Validatable {

    private final String mName;
    private final String mStyle;

    private OfflineMapConfig(Builder builder) {
        mName = builder.mName;
        mStyle = builder.mStyle;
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

    public String getStyle() {
        return mStyle;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mStyle;

        public Builder() {
        }

        /**
         * Starts a builder holding the source's name and style, ready for one of them to be
         * replaced.
         */
        public Builder(OfflineMapConfig source) {
            mName = source.mName;
            mStyle = source.mStyle;
        }

        public OfflineMapConfig build() {
            return new OfflineMapConfig(this);
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("style")
        public Builder style(String style) {
            mStyle = style;
            return this;
        }
    }
}
