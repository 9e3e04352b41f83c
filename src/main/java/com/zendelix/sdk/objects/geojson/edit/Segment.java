/*
 * An immutable part of an editable path, extending IdObject so it carries that class's fields
 * besides its own geometry, metadata and direct-connection flag. Its builder extends
 * IdObject.BaseBuilder with itself as the self type, so inherited setters return a Segment.Builder
 * and chaining keeps working. build() hands the builder to IdObject's constructor first and then
 * reads this class's three fields.
 */
package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.geojson.GeoJson;

/**
 * A part of an editable path between two route points.
 */
@JsonDeserialize(builder = Segment.Builder.class)
public class Segment extends IdObject {

    private final GeoJson mMain;
    private final PathMeta mMeta;
    /**
     * A primitive flag, so a segment read from JSON without "isDirectConnection" gets false.
     */
    private final boolean mIsDirectConnection;

    private Segment(Builder builder) {
        // The builder goes to IdObject's constructor first, which sets the inherited fields before
        // this class's own.
        super(builder);
        mMain = builder.mMain;
        mMeta = builder.mMeta;
        mIsDirectConnection = builder.mIsDirectConnection;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Overrides IdObject's version so the returned builder builds a Segment.
     */
    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public GeoJson getMain() {
        return mMain;
    }

    public PathMeta getMeta() {
        return mMeta;
    }

    @JsonProperty("isDirectConnection")
    public boolean isDirectConnection() {
        return mIsDirectConnection;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, Segment> {

        private GeoJson mMain;
        private PathMeta mMeta;
        private boolean mIsDirectConnection;

        public Builder() {
        }

        /**
         * super(source) fills the inherited fields; the three below come from the source Segment.
         */
        public Builder(Segment source) {
            super(source);
            mMain = source.mMain;
            mMeta = source.mMeta;
            mIsDirectConnection = source.mIsDirectConnection;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Segment build() {
            return new Segment(this);
        }

        @JsonProperty("main")
        public Builder main(GeoJson main) {
            mMain = main;
            return this;
        }

        @JsonProperty("meta")
        public Builder meta(PathMeta meta) {
            mMeta = meta;
            return this;
        }

        @JsonProperty("isDirectConnection")
        public Builder isDirectConnection(boolean isDirectConnection) {
            mIsDirectConnection = isDirectConnection;
            return this;
        }
    }
}
