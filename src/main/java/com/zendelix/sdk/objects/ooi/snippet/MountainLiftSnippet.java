/*
 * Represents the short form of a mountain-lift object: the shared Ooi fields plus a teaser text,
 * fixed at construction. Instances come from builders only. builder() presets the type
 * MOUNTAIN_LIFT, and newBuilder() carries over this snippet's values. Jackson builds from JSON
 * through the nested Builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type MOUNTAIN_LIFT.
 */
@JsonDeserialize(builder = MountainLiftSnippet.Builder.class)
public class MountainLiftSnippet extends Ooi {

    private final String mTeaserText;

    public MountainLiftSnippet(MountainLiftBaseBuilder<?, ? extends MountainLiftSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    /**
     * Typed as the base builder, so callers get the setters, but build() only promises some
     * MountainLiftSnippet.
     */
    public static MountainLiftBaseBuilder<?, ? extends MountainLiftSnippet> builder() {
        return new Builder();
    }

    @Override
    public MountainLiftBaseBuilder<?, ? extends MountainLiftSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for MountainLiftSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class MountainLiftBaseBuilder<T extends MountainLiftBaseBuilder<T, V>, V extends MountainLiftSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        public MountainLiftBaseBuilder() {
            // Runs after the implicit no-argument super constructor, so the preset is in place
            // before any setter call.
            type(OoiType.MOUNTAIN_LIFT);
        }

        /**
         * Does not preset the type; it arrives from the copied snippet along with the other shared
         * fields.
         */
        public MountainLiftBaseBuilder(MountainLiftSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends MountainLiftBaseBuilder<Builder, MountainLiftSnippet> {

        public Builder() {
        }

        public Builder(MountainLiftSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public MountainLiftSnippet build() {
            return new MountainLiftSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
