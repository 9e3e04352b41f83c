/*
 * Suggestion holding a resolved position and the coordinate text it was found for. The shared
 * "title" and "type" are read by Suggestion.BaseBuilder, and "point" and "value" by this Builder.
 * The no-argument Builder presets the type to COORDINATE, so objects built in code carry it even
 * without a type() call. Validity is narrowed to having a valid point.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;

/**
 * A position found for a coordinate text (e.g. a what3words address).
 */
@JsonDeserialize(builder = CoordinateSuggestion.Builder.class)
public class CoordinateSuggestion extends Suggestion {

    private final ApiLocation mPoint;
    private final String mValue;

    private CoordinateSuggestion(Builder builder) {
        super(builder);
        mPoint = builder.mPoint;
        mValue = builder.mValue;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public boolean isValid() {
        // Overrides Suggestion.isValid() without calling it, so title and type are not checked
        // here; only a non-null point whose own isValid() is true counts. E.g. a suggestion with a
        // title but no point is invalid, and one with a valid point but no title is valid.
        return mPoint != null && mPoint.isValid();
    }

    public static final class Builder extends Suggestion.BaseBuilder<Builder, CoordinateSuggestion> {

        private ApiLocation mPoint;
        private String mValue;

        public Builder() {
            // The preset runs when the builder is created, before Jackson applies properties, so a
            // "type" value in the JSON replaces it.
            type(Type.COORDINATE);
        }

        public Builder(CoordinateSuggestion source) {
            // Keeps the source's title and type, and shares its point instance.
            super(source);
            mPoint = source.mPoint;
            mValue = source.mValue;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public CoordinateSuggestion build() {
            return new CoordinateSuggestion(this);
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        @JsonProperty("value")
        public Builder value(String value) {
            mValue = value;
            return this;
        }
    }
}
