package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type CONDITION.
 */
@JsonDeserialize(builder = ConditionSnippet.Builder.class)
public class ConditionSnippet extends Ooi {

    private final String mTeaserText;
    private final String mDayOfInspection;
    private final String mValidFrom;

    private ConditionSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mDayOfInspection = builder.mDayOfInspection;
        mValidFrom = builder.mValidFrom;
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

    public String getValidFrom() {
        return mValidFrom;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, ConditionSnippet> {

        private String mTeaserText;
        private String mDayOfInspection;
        private String mValidFrom;

        public Builder() {
            type(OoiType.CONDITION);
        }

        public Builder(ConditionSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mDayOfInspection = source.mDayOfInspection;
            mValidFrom = source.mValidFrom;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ConditionSnippet build() {
            return new ConditionSnippet(this);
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

        @JsonProperty("validFrom")
        public Builder validFrom(String validFrom) {
            mValidFrom = validFrom;
            return this;
        }
    }
}
