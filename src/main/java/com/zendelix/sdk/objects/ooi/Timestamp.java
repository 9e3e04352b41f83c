/*
 * Holds four timestamps of an object's life as plain strings. It is built only through its nested
 * Builder, which Jackson fills from the JSON names createdAt, lastModifiedAt, firstPublishedAt and
 * changedByClientAt before calling build(). A built instance cannot be changed. newBuilder()
 * copies all four values into a fresh Builder, so a modified copy can be made while the original
 * stays as it was.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The ISO 8601 times of an object's life.
 */
@JsonDeserialize(builder = Timestamp.Builder.class)
public class Timestamp implements Validatable {

    /**
     * Stored exactly as received: nothing here parses or checks the ISO 8601 form, so any string
     * or null is kept.
     */
    private final String mCreatedAt;
    private final String mLastModifiedAt;
    private final String mFirstPublishedAt;
    private final String mChangedByClientAt;

    private Timestamp(Builder builder) {
        mCreatedAt = builder.mCreatedAt;
        mLastModifiedAt = builder.mLastModifiedAt;
        mFirstPublishedAt = builder.mFirstPublishedAt;
        mChangedByClientAt = builder.mChangedByClientAt;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getLastModifiedAt() {
        return mLastModifiedAt;
    }

    public String getFirstPublishedAt() {
        return mFirstPublishedAt;
    }

    public String getChangedByClientAt() {
        return mChangedByClientAt;
    }

    @Override
    public boolean isValid() {
        // Reports valid for any field values, including all four null.
        return true;
    }

    public static final class Builder {

        private String mCreatedAt;
        private String mLastModifiedAt;
        private String mFirstPublishedAt;
        private String mChangedByClientAt;

        public Builder() {
        }

        /**
         * Copies every field, so build() on an unchanged copy yields a Timestamp with the same
         * values.
         */
        public Builder(Timestamp source) {
            mCreatedAt = source.mCreatedAt;
            mLastModifiedAt = source.mLastModifiedAt;
            mFirstPublishedAt = source.mFirstPublishedAt;
            mChangedByClientAt = source.mChangedByClientAt;
        }

        /**
         * Each call makes a new instance from the builder's current values. The builder stays
         * usable, and later setter calls do not reach instances already built.
         */
        public Timestamp build() {
            return new Timestamp(this);
        }

        @JsonProperty("createdAt")
        public Builder createdAt(String createdAt) {
            mCreatedAt = createdAt;
            return this;
        }

        @JsonProperty("lastModifiedAt")
        public Builder lastModifiedAt(String lastModifiedAt) {
            mLastModifiedAt = lastModifiedAt;
            return this;
        }

        @JsonProperty("firstPublishedAt")
        public Builder firstPublishedAt(String firstPublishedAt) {
            mFirstPublishedAt = firstPublishedAt;
            return this;
        }

        @JsonProperty("changedByClientAt")
        public Builder changedByClientAt(String changedByClientAt) {
            mChangedByClientAt = changedByClientAt;
            return this;
        }
    }
}
