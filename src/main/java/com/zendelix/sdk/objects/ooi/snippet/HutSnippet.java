/*
 * Holds the short form of a hut: the Ooi superclass part plus a teaser text and a bed count.
 * Jackson builds it through Builder, calling teaserText(...) and bedCount(...) for the matching
 * properties and then build(). The bed count is a primitive int, so a hut whose JSON lacks
 * "bedCount" builds with 0, the same value as an explicit zero. The abstract base builder sets the
 * type to HUT, and newBuilder() copies an instance back into a builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type HUT.
 */
@JsonDeserialize(builder = HutSnippet.Builder.class)
public class HutSnippet extends Ooi {

    private final String mTeaserText;
    /**
     * Primitive, so there is no absent state: a missing value reads as 0.
     */
    private final int mBedCount;

    public HutSnippet(HutBaseBuilder<?, ? extends HutSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mBedCount = builder.mBedCount;
    }

    public static HutBaseBuilder<?, ? extends HutSnippet> builder() {
        return new Builder();
    }

    @Override
    public HutBaseBuilder<?, ? extends HutSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for HutSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public int getBedCount() {
        return mBedCount;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class HutBaseBuilder<T extends HutBaseBuilder<T, V>, V extends HutSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private int mBedCount;

        public HutBaseBuilder() {
            // The copy constructor does not repeat this call; it relies on super(copyFrom) for the
            // type.
            type(OoiType.HUT);
        }

        public HutBaseBuilder(HutSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            // Copies the count along with the text, so building again without setters yields the
            // same values.
            mBedCount = copyFrom.mBedCount;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("bedCount")
        public T bedCount(int bedCount) {
            mBedCount = bedCount;
            return self();
        }
    }

    public static final class Builder extends HutBaseBuilder<Builder, HutSnippet> {

        /**
         * The implicit super() sets type HUT on every Builder created here.
         */
        public Builder() {
        }

        public Builder(HutSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public HutSnippet build() {
            return new HutSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
