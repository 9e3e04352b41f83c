/*
 * Royalty record with no fields of its own: everything it holds comes from IdObject and the
 * properties its builder reads. The Builder only supplies self() and build(), so the generic
 * IdObject.BaseBuilder works with this concrete builder type and produces a MapRoyalty.
 */
package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A royalty owed for using a map on devices.
 */
@JsonDeserialize(builder = MapRoyalty.Builder.class)
public class MapRoyalty extends IdObject {

    private MapRoyalty(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, MapRoyalty> {

        public Builder() {
        }

        public Builder(MapRoyalty source) {
            super(source);
        }

        /**
         * Returning this lets the builder's generic parent hand back this Builder type from
         * chained calls.
         */
        @Override
        public Builder self() {
            return this;
        }

        @Override
        public MapRoyalty build() {
            return new MapRoyalty(this);
        }
    }
}
