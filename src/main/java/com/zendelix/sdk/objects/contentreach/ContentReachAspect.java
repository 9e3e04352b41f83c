/*
 * Records how often one content object was counted under one aspect, as an immutable value.
 * Jackson builds it through Builder: each JSON key calls its setter, the type key is mapped to an
 * OoiType, and build() copies the five values into final fields. newBuilder() reverses this so a
 * copy can be edited.
 */
package com.zendelix.sdk.objects.contentreach;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A counted view of a content object (aspect name, ISO 8601 time).
 */
@JsonDeserialize(builder = ContentReachAspect.Builder.class)
public class ContentReachAspect implements Validatable {

    private final String mId;
    private final String mName;
    private final OoiType mType;
    /**
     * A primitive, so a missing count reads as 0, the builder field's default, and cannot be told
     * apart from a real count of zero.
     */
    private final int mCount;
    /**
     * The ISO 8601 time is kept as text; callers parse it if they need to compare times.
     */
    private final String mTimestamp;

    private ContentReachAspect(Builder builder) {
        mId = builder.mId;
        mName = builder.mName;
        mType = builder.mType;
        mCount = builder.mCount;
        mTimestamp = builder.mTimestamp;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public OoiType getType() {
        return mType;
    }

    public int getCount() {
        return mCount;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * Checks nothing, so a null id, a null type and a count of 0 all pass.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mId;
        private String mName;
        private OoiType mType;
        private int mCount;
        private String mTimestamp;

        public Builder() {
        }

        public Builder(ContentReachAspect source) {
            mId = source.mId;
            mName = source.mName;
            mType = source.mType;
            mCount = source.mCount;
            mTimestamp = source.mTimestamp;
        }

        public ContentReachAspect build() {
            return new ContentReachAspect(this);
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("type")
        public Builder type(OoiType type) {
            mType = type;
            return this;
        }

        /**
         * Takes an int, so a JSON count above 2147483647 does not fit this field.
         */
        @JsonProperty("count")
        public Builder count(int count) {
            mCount = count;
            return this;
        }

        @JsonProperty("timestamp")
        public Builder timestamp(String timestamp) {
            mTimestamp = timestamp;
            return this;
        }
    }
}
