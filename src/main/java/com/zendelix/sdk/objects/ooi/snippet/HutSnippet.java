package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.OpenState;

/**
 * The snippet (short form) of a content object of type HUT.
 */
@JsonDeserialize(builder = HutSnippet.Builder.class)
public class HutSnippet extends Ooi {

    private final String mTeaserText;
    private final OpenState mOpenState;
    private final int mBedCount;

    private HutSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mOpenState = builder.mOpenState;
        mBedCount = builder.mBedCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public OpenState getOpenState() {
        return mOpenState;
    }

    public int getBedCount() {
        return mBedCount;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, HutSnippet> {

        private String mTeaserText;
        private OpenState mOpenState;
        private int mBedCount;

        public Builder() {
            type(OoiType.HUT);
        }

        public Builder(HutSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mOpenState = source.mOpenState;
            mBedCount = source.mBedCount;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public HutSnippet build() {
            return new HutSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("openState")
        public Builder openState(OpenState openState) {
            mOpenState = openState;
            return this;
        }

        @JsonProperty("bedCount")
        public Builder bedCount(int bedCount) {
            mBedCount = bedCount;
            return this;
        }
    }
}
