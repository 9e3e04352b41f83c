/*
 * Suggestion for a place, adding only a point to the title and type of Suggestion. The no-argument
 * Builder presets LOCATION; Jackson then applies "title", "type" and "point". Unlike
 * CoordinateSuggestion, it keeps the inherited isValid(), so a missing point does not make it
 * invalid.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;

/**
 * A suggested place.
 */
@JsonDeserialize(builder = LocationSuggestion.Builder.class)
public class LocationSuggestion extends Suggestion {

    private final ApiLocation mPoint;

    private LocationSuggestion(Builder builder) {
        super(builder);
        mPoint = builder.mPoint;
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

    public static final class Builder extends Suggestion.BaseBuilder<Builder, LocationSuggestion> {

        private ApiLocation mPoint;

        public Builder() {
            // A JSON "type" set afterwards overrides this preset.
            type(Type.LOCATION);
        }

        public Builder(LocationSuggestion source) {
            super(source);
            // The point reference is shared with the source.
            mPoint = source.mPoint;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public LocationSuggestion build() {
            return new LocationSuggestion(this);
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }
    }
}
