/*
 * Models the short form of a condition report, adding a teaser, the day of inspection, the start
 * of validity and the object it concerns to the fields held by Ooi. Values reach the constructor
 * only through builders. The self-typed ConditionBaseBuilder keeps the values and exposes the JSON
 * setters. The final Builder, which Jackson uses, supplies build() and self(). newBuilder() copies
 * the current values into a new Builder for making changed copies.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type CONDITION.
 */
@JsonDeserialize(builder = ConditionSnippet.Builder.class)
public class ConditionSnippet extends Ooi {

    private final String mTeaserText;
    /**
     * Both dates stay the strings received. Nothing here parses them or checks that validFrom
     * comes after dayOfInspection.
     */
    private final String mDayOfInspection;
    private final String mValidFrom;
    private final RelatedOoi mFor;

    /**
     * Public and typed on the base builder with a wildcard, so a builder for a subclass of
     * ConditionSnippet can be passed in. The builder goes to Ooi first through super(builder).
     */
    public ConditionSnippet(ConditionBaseBuilder<?, ? extends ConditionSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mDayOfInspection = builder.mDayOfInspection;
        mValidFrom = builder.mValidFrom;
        mFor = builder.mFor;
    }

    public static ConditionBaseBuilder<?, ? extends ConditionSnippet> builder() {
        return new Builder();
    }

    @Override
    public ConditionBaseBuilder<?, ? extends ConditionSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for ConditionSnippet.
     */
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

    /**
     * @return The content the report is about (its subject), or null
     */
    public RelatedOoi getFor() {
        return mFor;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class ConditionBaseBuilder<T extends ConditionBaseBuilder<T, V>, V extends ConditionSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private String mDayOfInspection;
        private String mValidFrom;
        private RelatedOoi mFor;

        public ConditionBaseBuilder() {
            // Presets the type to CONDITION through the inherited setter before any property
            // arrives; the copy constructor does not make this call.
            type(OoiType.CONDITION);
        }

        public ConditionBaseBuilder(ConditionSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mDayOfInspection = copyFrom.mDayOfInspection;
            mValidFrom = copyFrom.mValidFrom;
            mFor = copyFrom.mFor;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("dayOfInspection")
        public T dayOfInspection(String dayOfInspection) {
            mDayOfInspection = dayOfInspection;
            return self();
        }

        @JsonProperty("validFrom")
        public T validFrom(String validFrom) {
            mValidFrom = validFrom;
            return self();
        }

        /**
         * Named forOoi because for is a Java keyword; the JsonProperty annotation maps the JSON
         * property for onto it.
         */
        @JsonProperty("for")
        public T forOoi(RelatedOoi forValue) {
            mFor = forValue;
            return self();
        }
    }

    public static final class Builder extends ConditionBaseBuilder<Builder, ConditionSnippet> {

        public Builder() {
        }

        public Builder(ConditionSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public ConditionSnippet build() {
            return new ConditionSnippet(this);
        }

        @Override
        public Builder self() {
            // Returning this binds T to Builder, so a chain such as teaserText(...).forOoi(...)
            // stays on Builder and ends in this class's build().
            return this;
        }
    }
}
