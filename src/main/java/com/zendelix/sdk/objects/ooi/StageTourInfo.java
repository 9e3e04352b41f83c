/*
 * Immutable pair of a stage number and the id of the multi-stage tour it belongs to, deserialized
 * by Jackson through the nested Builder. isValid accepts any combination.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The place of a tour within a multi-stage tour.
 */
@JsonDeserialize(builder = StageTourInfo.Builder.class)
public class StageTourInfo implements Validatable {

    /**
     * Primitive int, so a stage missing from the JSON reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private final int mStage;
    /**
     * Kept as a plain string; nothing here checks that it names an existing tour.
     */
    private final String mStagesTourId;

    private StageTourInfo(Builder builder) {
        mStage = builder.mStage;
        mStagesTourId = builder.mStagesTourId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public int getStage() {
        return mStage;
    }

    public String getStagesTourId() {
        return mStagesTourId;
    }

    @Override
    public boolean isValid() {
        // No range check on the stage: 0 or a negative number passes, as does a null tour id.
        return true;
    }

    public static final class Builder {

        private int mStage;
        private String mStagesTourId;

        public Builder() {
        }

        public Builder(StageTourInfo source) {
            mStage = source.mStage;
            mStagesTourId = source.mStagesTourId;
        }

        public StageTourInfo build() {
            return new StageTourInfo(this);
        }

        @JsonProperty("stage")
        public Builder stage(int stage) {
            mStage = stage;
            return this;
        }

        @JsonProperty("stagesTourId")
        public Builder stagesTourId(String stagesTourId) {
            mStagesTourId = stagesTourId;
            return this;
        }
    }
}
