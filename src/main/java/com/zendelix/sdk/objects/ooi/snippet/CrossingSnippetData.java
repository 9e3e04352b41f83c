/*
 * Wraps one Crossing as snippet data whose type is always CROSSING. Instances come only from the
 * nested Builder, which Jackson also uses: it maps the "crossing" property to crossing(...) and
 * then calls build(). The builder is plain rather than self-typed, and newBuilder() seeds one from
 * an existing instance so that a changed copy can be built.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Crossing;

/**
 * Data of a snippet for a crossing on a navigated route.
 */
@JsonDeserialize(builder = CrossingSnippetData.Builder.class)
public class CrossingSnippetData extends OtherSnippetData {

    private final Crossing mCrossing;

    /**
     * Private, so build() is the only way to get an instance; if crossing(...) was never called,
     * the Crossing is null.
     */
    private CrossingSnippetData(Builder builder) {
        mCrossing = builder.mCrossing;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Crossing getCrossing() {
        return mCrossing;
    }

    @Override
    public Type getType() {
        return Type.CROSSING;
    }

    public static final class Builder {

        private Crossing mCrossing;

        public Builder() {
        }

        /**
         * Carries the source's crossing over so that build() with no further calls returns an
         * equal copy.
         */
        public Builder(CrossingSnippetData source) {
            mCrossing = source.mCrossing;
        }

        public CrossingSnippetData build() {
            return new CrossingSnippetData(this);
        }

        @JsonProperty("crossing")
        public Builder crossing(Crossing crossing) {
            mCrossing = crossing;
            return this;
        }
    }
}
