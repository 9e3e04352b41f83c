package com.zendelix.sdk.api.filter;

import com.zendelix.sdk.objects.BoundingBox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A content filter: parameter values by name (such as "sortedBy", "lat", "lon") and an optional
 * bounding box.
 */
public class FilterQuery {

    public enum ParameterName {
        LATITUDE("lat"),
        LONGITUDE("lon");

        public final String mRawValue;

        ParameterName(String rawValue) {
            mRawValue = rawValue;
        }
    }

    private final Map<String, String> mValues;
    private final BoundingBox mBoundingBox;

    protected FilterQuery(Builder builder) {
        mValues = new LinkedHashMap<>(builder.mValues);
        mBoundingBox = builder.mBoundingBox;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.mValues.putAll(mValues);
        builder.mBoundingBox = mBoundingBox;
        return builder;
    }

    public String getStringValue(String name) {
        return mValues.get(name);
    }

    /** The value as a number, or the default when it is missing or no number. */
    public double getDoubleValue(String name, double defaultValue) {
        try {
            return Double.parseDouble(mValues.get(name));
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    public static class Builder {
        private final Map<String, String> mValues = new LinkedHashMap<>();
        private BoundingBox mBoundingBox;

        /** A null value removes the parameter. */
        public Builder value(String name, String value) {
            if (value == null) {
                mValues.remove(name);
            } else {
                mValues.put(name, value);
            }
            return this;
        }

        public Builder boundingBox(BoundingBox boundingBox) {
            mBoundingBox = boundingBox;
            return this;
        }

        public FilterQuery build() {
            return new FilterQuery(this);
        }
    }
}
