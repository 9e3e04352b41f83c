/*
 * An immutable record of how a path or segment was made: the input type, a Summary of crop times
 * and a point. Both PathMeta and its nested Summary are built only through their builders, which
 * Jackson also uses through the class annotations. newBuilder() copies the three fields into a
 * fresh builder; Summary has no such method, so a changed Summary is built anew.
 */
package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Validatable;

/**
 * How a path or a segment was made, and the point it ends at.
 */
@JsonDeserialize(builder = PathMeta.Builder.class)
public class PathMeta implements Validatable {

    /**
     * Null when the JSON has no "inputType" key or the builder never set it.
     */
    private final InputType mInputType;
    private final Summary mSummary;
    private final ApiLocation mPoint;

    private PathMeta(Builder builder) {
        mInputType = builder.mInputType;
        mSummary = builder.mSummary;
        mPoint = builder.mPoint;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public InputType getInputType() {
        return mInputType;
    }

    public Summary getSummary() {
        return mSummary;
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    /**
     * Always true; every field may be null.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * What was done to a recorded path: the window (milliseconds of the recording) that a crop
     * kept; null where it was not cropped.
     */
    @JsonDeserialize(builder = Summary.Builder.class)
    public static class Summary {

        /**
         * Boxed Long, so a missing crop time stays null and is not read as 0.
         */
        private final Long mCutStartTime;
        private final Long mCutEndTime;

        private Summary(Builder builder) {
            mCutStartTime = builder.mCutStartTime;
            mCutEndTime = builder.mCutEndTime;
        }

        public static Builder builder() {
            return new Builder();
        }

        public Long getCutStartTime() {
            return mCutStartTime;
        }

        public Long getCutEndTime() {
            return mCutEndTime;
        }

        /**
         * Has only the implicit no-arg constructor, which Jackson uses to start reading a summary.
         */
        public static final class Builder {

            private Long mCutStartTime;
            private Long mCutEndTime;

            public Summary build() {
                return new Summary(this);
            }

            @JsonProperty("cutStartTime")
            public Builder cutStartTime(Long cutStartTime) {
                mCutStartTime = cutStartTime;
                return this;
            }

            @JsonProperty("cutEndTime")
            public Builder cutEndTime(Long cutEndTime) {
                mCutEndTime = cutEndTime;
                return this;
            }
        }
    }

    public static final class Builder {

        private InputType mInputType;
        private Summary mSummary;
        private ApiLocation mPoint;

        public Builder() {
        }

        /**
         * Takes the same Summary and point instances, so the copy and the source refer to the same
         * objects.
         */
        public Builder(PathMeta source) {
            mInputType = source.mInputType;
            mSummary = source.mSummary;
            mPoint = source.mPoint;
        }

        public PathMeta build() {
            return new PathMeta(this);
        }

        @JsonProperty("inputType")
        public Builder inputType(InputType inputType) {
            mInputType = inputType;
            return this;
        }

        @JsonProperty("summary")
        public Builder summary(Summary summary) {
            mSummary = summary;
            return this;
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }
    }
}
