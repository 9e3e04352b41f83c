/*
 * Region with an id from IdObject plus a title and a bounding box, read from JSON through the
 * Builder's "title" and "bbox" setters and whatever IdObject.BaseBuilder maps. build() copies the
 * builder's fields into the immutable object and newBuilder() reverses that, so a region is
 * changed by building a copy. Title and box may be null; nothing here checks them.
 */
package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.IdObject;

/**
 * A region found for a position, with its box.
 */
@JsonDeserialize(builder = GeoRegion.Builder.class)
public class GeoRegion extends IdObject {

    private final String mTitle;
    private final BoundingBox mBbox;

    private GeoRegion(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mBbox = builder.mBbox;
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

    public BoundingBox getBbox() {
        return mBbox;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, GeoRegion> {

        private String mTitle;
        private BoundingBox mBbox;

        public Builder() {
        }

        /**
         * Copies the box reference, so the source and the copy share the same BoundingBox
         * instance.
         */
        public Builder(GeoRegion source) {
            super(source);
            mTitle = source.mTitle;
            mBbox = source.mBbox;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public GeoRegion build() {
            return new GeoRegion(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("bbox")
        public Builder bbox(BoundingBox bbox) {
            mBbox = bbox;
            return this;
        }
    }
}
