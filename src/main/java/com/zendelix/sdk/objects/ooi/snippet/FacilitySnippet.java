package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type FACILITY.
 */
@JsonDeserialize(builder = FacilitySnippet.Builder.class)
public class FacilitySnippet extends Ooi {

    private final String mTeaserText;
    private final String mDayOfInspection;
    private final String mLocationNumber;
    private final boolean mHasOpenTasks;

    private FacilitySnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mDayOfInspection = builder.mDayOfInspection;
        mLocationNumber = builder.mLocationNumber;
        mHasOpenTasks = builder.mHasOpenTasks;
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

    public String getDayOfInspection() {
        return mDayOfInspection;
    }

    public String getLocationNumber() {
        return mLocationNumber;
    }

    @JsonProperty("hasOpenTasks")
    public boolean hasOpenTasks() {
        return mHasOpenTasks;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, FacilitySnippet> {

        private String mTeaserText;
        private String mDayOfInspection;
        private String mLocationNumber;
        private boolean mHasOpenTasks;

        public Builder() {
            type(OoiType.FACILITY);
        }

        public Builder(FacilitySnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mDayOfInspection = source.mDayOfInspection;
            mLocationNumber = source.mLocationNumber;
            mHasOpenTasks = source.mHasOpenTasks;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public FacilitySnippet build() {
            return new FacilitySnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("dayOfInspection")
        public Builder dayOfInspection(String dayOfInspection) {
            mDayOfInspection = dayOfInspection;
            return this;
        }

        @JsonProperty("locationNumber")
        public Builder locationNumber(String locationNumber) {
            mLocationNumber = locationNumber;
            return this;
        }

        @JsonProperty("hasOpenTasks")
        public Builder hasOpenTasks(boolean hasOpenTasks) {
            mHasOpenTasks = hasOpenTasks;
            return this;
        }
    }
}
