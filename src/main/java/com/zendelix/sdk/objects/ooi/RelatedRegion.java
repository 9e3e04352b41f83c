/*
 * Immutable reference to a region that adds only a title to IdObject. The nested Builder, named to
 * Jackson through @JsonDeserialize, fills it, and newBuilder() reopens an existing value for
 * changes.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A reference to a region.
 */
@JsonDeserialize(builder = RelatedRegion.Builder.class)
public class RelatedRegion extends IdObject {

    private final String mTitle;

    /**
     * super(builder) must come first, as Java requires; it gives IdObject its part from the same
     * Builder.
     */
    private RelatedRegion(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, RelatedRegion> {

        private String mTitle;

        public Builder() {
        }

        /**
         * Copies the IdObject part through super(source), then the title.
         */
        public Builder(RelatedRegion source) {
            super(source);
            mTitle = source.mTitle;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public RelatedRegion build() {
            return new RelatedRegion(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }
    }
}
