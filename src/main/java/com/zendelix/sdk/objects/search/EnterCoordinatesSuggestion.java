/*
 * Suggestion with no data beyond the title and type of Suggestion, marking the entry that opens
 * coordinate input. Its Builder presets ENTER_COORDINATES and otherwise only supplies self() and
 * build() for the inherited chained setters; validity is the inherited title-and-type check.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The entry that opens the coordinate input.
 */
@JsonDeserialize(builder = EnterCoordinatesSuggestion.Builder.class)
public class EnterCoordinatesSuggestion extends Suggestion {

    private EnterCoordinatesSuggestion(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends Suggestion.BaseBuilder<Builder, EnterCoordinatesSuggestion> {

        public Builder() {
            // A "type" in the JSON is applied after this and wins.
            type(Type.ENTER_COORDINATES);
        }

        public Builder(EnterCoordinatesSuggestion source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public EnterCoordinatesSuggestion build() {
            return new EnterCoordinatesSuggestion(this);
        }
    }
}
