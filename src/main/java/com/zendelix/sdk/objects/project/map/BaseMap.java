/*
 * Describes one base map: its title, whether it is raster or vector, the style URL, the tile
 * sources, the membership level it requires and its royalties. Jackson reads it through the
 * Builder, and the private constructor turns a missing sources or royalties list into an empty
 * one, so getSources() and getRoyalties() never return null. Unlike the other list-holding objects
 * here, these lists are stored as given, not passed through CollectionUtils.safeCopy, and
 * newBuilder() hands the same list references to the new builder.
 */
package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

import java.util.Collections;
import java.util.List;

/**
 * A base map and how it is drawn.
 */
@JsonDeserialize(builder = BaseMap.Builder.class)
public class BaseMap extends IdObject {

    private final String mTitle;
    private final BaseMap.MapType mMapType;
    private final String mStyleUrl;
    private final List<String> mSources;
    private final int mProLevel;
    private final List<MapRoyalty> mRoyalties;

    private BaseMap(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
        mMapType = builder.mMapType;
        mStyleUrl = builder.mStyleUrl;
        // Example: JSON without a sources key leaves the builder's list null, so the map gets
        // Collections.emptyList(), which cannot be modified; a list set through sources() is kept
        // as the same reference.
        mSources = builder.mSources != null ? builder.mSources : Collections.<String>emptyList();
        // An int, so JSON that omits proLevel leaves the builder's default of 0.
        mProLevel = builder.mProLevel;
        mRoyalties = builder.mRoyalties != null ? builder.mRoyalties : Collections.<MapRoyalty>emptyList();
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

    public BaseMap.MapType getMapType() {
        return mMapType;
    }

    /** The renderer's style document of this map. */
    public String getStyleUrl() {
        return mStyleUrl;
    }

    /** The tile URL templates the style loads, with {z}, {x} and {y} placeholders. */
    public List<String> getSources() {
        return mSources;
    }

    /** The membership level a user needs for this map; 0 for every user. */
    public int getProLevel() {
        return mProLevel;
    }

    public List<MapRoyalty> getRoyalties() {
        return mRoyalties;
    }

    /**
     * How a map is drawn.
     */
    public enum MapType {
        @JsonProperty("raster") RASTER("raster"),
        @JsonProperty("vector") VECTOR("vector");

        /**
         * Holds the same string as the constant's JSON name, e.g. VECTOR carries vector.
         */
        public final String mRawValue;

        MapType(String rawValue) {
            mRawValue = rawValue;
        }
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, BaseMap> {

        private String mTitle;
        private BaseMap.MapType mMapType;
        private String mStyleUrl;
        private List<String> mSources;
        private int mProLevel;
        private List<MapRoyalty> mRoyalties;

        public Builder() {
        }

        public Builder(BaseMap source) {
            super(source);
            mTitle = source.mTitle;
            mMapType = source.mMapType;
            mStyleUrl = source.mStyleUrl;
            // These are the built map's lists, which are never null, so a rebuilt map keeps the
            // same list objects.
            mSources = source.mSources;
            mProLevel = source.mProLevel;
            mRoyalties = source.mRoyalties;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public BaseMap build() {
            return new BaseMap(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("mapType")
        public Builder mapType(BaseMap.MapType mapType) {
            mMapType = mapType;
            return this;
        }

        @JsonProperty("styleUrl")
        public Builder styleUrl(String styleUrl) {
            mStyleUrl = styleUrl;
            return this;
        }

        @JsonProperty("sources")
        public Builder sources(List<String> sources) {
            mSources = sources;
            return this;
        }

        @JsonProperty("proLevel")
        public Builder proLevel(int proLevel) {
            mProLevel = proLevel;
            return this;
        }

        @JsonProperty("royalties")
        public Builder royalties(List<MapRoyalty> royalties) {
            mRoyalties = royalties;
            return this;
        }
    }
}
