/*
 * Holds the short form of a facility: the Ooi superclass part plus a teaser text, an inspection
 * day and a location number kept as strings, and an open-task flag. Jackson builds it through
 * Builder, calling one annotated setter for each property present and then build(). The flag is a
 * primitive boolean, so a builder that never receives "hasOpenTasks" builds a snippet that reports
 * false. The self-typed abstract base builder sets the type to FACILITY, and newBuilder() copies
 * an instance back into a builder for changes.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type FACILITY.
 */
@JsonDeserialize(builder = FacilitySnippet.Builder.class)
public class FacilitySnippet extends Ooi {

    private final String mTeaserText;
    /**
     * Stored exactly as the builder received it; no date parsing or format check takes place here.
     */
    private final String mDayOfInspection;
    private final String mLocationNumber;
    /**
     * Primitive, so there is no absent state: a missing value and an explicit false both read as
     * false.
     */
    private final boolean mHasOpenTasks;

    public FacilitySnippet(FacilityBaseBuilder<?, ? extends FacilitySnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mDayOfInspection = builder.mDayOfInspection;
        mLocationNumber = builder.mLocationNumber;
        mHasOpenTasks = builder.mHasOpenTasks;
    }

    public static FacilityBaseBuilder<?, ? extends FacilitySnippet> builder() {
        return new Builder();
    }

    @Override
    public FacilityBaseBuilder<?, ? extends FacilitySnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for FacilitySnippet.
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

    public String getLocationNumber() {
        return mLocationNumber;
    }

    /**
     * Jackson does not treat a "has" method as a getter by default, so without this annotation the
     * flag would be left out of serialization.
     */
    @JsonProperty("hasOpenTasks")
    public boolean hasOpenTasks() {
        return mHasOpenTasks;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class FacilityBaseBuilder<T extends FacilityBaseBuilder<T, V>, V extends FacilitySnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private String mDayOfInspection;
        private String mLocationNumber;
        private boolean mHasOpenTasks;

        public FacilityBaseBuilder() {
            // The copy constructor does not repeat this call; a copied builder gets its type from
            // super(copyFrom).
            type(OoiType.FACILITY);
        }

        public FacilityBaseBuilder(FacilitySnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mDayOfInspection = copyFrom.mDayOfInspection;
            mLocationNumber = copyFrom.mLocationNumber;
            // Copies the flag together with the strings, so a builder made by newBuilder() builds
            // an equal snippet if no setter is called.
            mHasOpenTasks = copyFrom.mHasOpenTasks;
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

        @JsonProperty("locationNumber")
        public T locationNumber(String locationNumber) {
            mLocationNumber = locationNumber;
            return self();
        }

        @JsonProperty("hasOpenTasks")
        public T hasOpenTasks(boolean hasOpenTasks) {
            mHasOpenTasks = hasOpenTasks;
            return self();
        }
    }

    public static final class Builder extends FacilityBaseBuilder<Builder, FacilitySnippet> {

        /**
         * The implicit super() sets the FACILITY type before Jackson calls any setter.
         */
        public Builder() {
        }

        public Builder(FacilitySnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public FacilitySnippet build() {
            return new FacilitySnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
