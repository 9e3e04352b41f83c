/*
 * Carries a segment id and a tolerance for a point-on-segment snippet, fixed once built. The
 * private constructor leaves Builder as the only way in, both for code and for Jackson. Jackson
 * reaches this class once the "type" value "segmentPoint" registered on OtherSnippetData selects
 * it, and then fills the Builder through its @JsonProperty setters.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Data of a snippet for a point on a route segment, with the snapping tolerance in meters.
 */
@JsonDeserialize(builder = SegmentPointSnippetData.Builder.class)
public class SegmentPointSnippetData extends OtherSnippetData {

    private final String mSegmentId;
    /**
     * A primitive, so a builder that never got tolerance() yields 0.0 rather than null.
     */
    private final double mTolerance;

    private SegmentPointSnippetData(Builder builder) {
        mSegmentId = builder.mSegmentId;
        mTolerance = builder.mTolerance;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getSegmentId() {
        return mSegmentId;
    }

    public double getTolerance() {
        return mTolerance;
    }

    @Override
    public Type getType() {
        // Must stay in step with the "segmentPoint" name registered on OtherSnippetData;
        // SEGMENT_POINT carries that same raw value.
        return Type.SEGMENT_POINT;
    }

    public static final class Builder {

        private String mSegmentId;
        private double mTolerance;

        public Builder() {
        }

        public Builder(SegmentPointSnippetData source) {
            mSegmentId = source.mSegmentId;
            mTolerance = source.mTolerance;
        }

        public SegmentPointSnippetData build() {
            return new SegmentPointSnippetData(this);
        }

        @JsonProperty("segmentId")
        public Builder segmentId(String segmentId) {
            mSegmentId = segmentId;
            return this;
        }

        @JsonProperty("tolerance")
        public Builder tolerance(double tolerance) {
            mTolerance = tolerance;
            return this;
        }
    }
}
