/*
 * Represents the short form of a REGION content object, adding one teaser text to what Ooi holds.
 * An instance is made only from a RegionBaseBuilder. The static builder() returns a fresh Builder
 * whose constructor presets the type to REGION, while newBuilder() returns one seeded from this
 * instance. For JSON, Jackson uses the same Builder, calling each @JsonProperty setter and then
 * build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The snippet (short form) of a content object of type REGION.
 */
@JsonDeserialize(builder = RegionSnippet.Builder.class)
public class RegionSnippet extends Ooi {

    private final String mTeaserText;

    public RegionSnippet(RegionBaseBuilder<?, ? extends RegionSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
    }

    /**
     * Declared with the base builder type, so callers chain setters without naming Builder; the
     * object returned is always a Builder.
     */
    public static RegionBaseBuilder<?, ? extends RegionSnippet> builder() {
        return new Builder();
    }

    @Override
    public RegionBaseBuilder<?, ? extends RegionSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for RegionSnippet.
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
    public abstract static class RegionBaseBuilder<T extends RegionBaseBuilder<T, V>, V extends RegionSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;

        /**
         * Runs before any setter, so a Jackson read or a fresh builder() starts out with the type
         * REGION.
         */
        public RegionBaseBuilder() {
            type(OoiType.REGION);
        }

        public RegionBaseBuilder(RegionSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }
    }

    public static final class Builder extends RegionBaseBuilder<Builder, RegionSnippet> {

        public Builder() {
        }

        public Builder(RegionSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public RegionSnippet build() {
            return new RegionSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
