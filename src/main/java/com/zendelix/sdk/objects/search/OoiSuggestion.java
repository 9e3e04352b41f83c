/*
 * Suggestion for a content object, adding its id, point and bounding box to the title and type of
 * Suggestion. Suggestion's subtype mapping routes the "tour", "poi", "hut", "lodging", "region"
 * and "skiresort" type names to this one class, so which kind it is lives only in the inherited
 * type field. Validity is the inherited title-and-type check; id, point and box may be null.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;

/**
 * A suggested content object; its type tells which kind.
 */
@JsonDeserialize(builder = OoiSuggestion.Builder.class)
public class OoiSuggestion extends Suggestion {

    private final String mId;
    private final ApiLocation mPoint;
    private final BoundingBox mBbox;

    private OoiSuggestion(Builder builder) {
        super(builder);
        mId = builder.mId;
        mPoint = builder.mPoint;
        mBbox = builder.mBbox;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getId() {
        return mId;
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    public BoundingBox getBbox() {
        return mBbox;
    }

    public static final class Builder extends Suggestion.BaseBuilder<Builder, OoiSuggestion> {

        private String mId;
        private ApiLocation mPoint;
        private BoundingBox mBbox;

        /**
         * No type preset, unlike the other suggestion builders: one class serves six types, so the
         * type must come from the JSON or a type() call, or the built object has a null type and
         * fails isValid().
         */
        public Builder() {
        }

        public Builder(OoiSuggestion source) {
            super(source);
            mId = source.mId;
            mPoint = source.mPoint;
            mBbox = source.mBbox;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public OoiSuggestion build() {
            return new OoiSuggestion(this);
        }

        @JsonProperty("id")
        public Builder id(String id) {
            mId = id;
            return this;
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }

        @JsonProperty("bbox")
        public Builder bbox(BoundingBox bbox) {
            mBbox = bbox;
            return this;
        }
    }
}
