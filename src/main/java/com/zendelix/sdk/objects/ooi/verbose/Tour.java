/*
 * Holds the detailed TOUR object: the snippet's fields plus address, bounding box, path, GeoJSON
 * geometry, winter data, related points, regions, waypoints, texts and images. It is built only
 * through the nested Builder, which Jackson uses for JSON through the JsonDeserialize annotation
 * and the JsonProperty key on each setter. build() passes the builder to the private constructor,
 * which lets the superclass take the inherited fields before copying the rest. newBuilder() starts
 * a builder from an existing tour for edits. hasAddress() and getGeoJsonString() derive values
 * from the stored fields for callers.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.objects.geojson.edit.TourPath;
import com.zendelix.sdk.objects.ooi.Address;
import com.zendelix.sdk.objects.ooi.RelatedPoi;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.Waypoint;
import com.zendelix.sdk.objects.ooi.WinterInfo;
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type TOUR: the snippet's fields and more.
 */
@JsonDeserialize(builder = Tour.Builder.class)
public class Tour extends TourSnippet implements OoiDetailed {

    private final Address mAddress;
    private final BoundingBox mBbox;
    /**
     * Primitive, so a tour built without this flag, or read from JSON lacking the key, holds
     * false.
     */
    private final boolean mEnsureAddress;
    private final TourPath mPath;
    private final GeoJson mGeoJson;
    private final List<String> mProperties;
    private final WinterInfo mWinterInfo;
    private final List<IdObject> mAvalancheRegions;
    private final List<RelatedPoi> mPois;
    private final List<RelatedRegion> mRegions;
    private final List<Waypoint> mWaypoints;
    private final Texts mTexts;
    private final List<Image> mImages;

    private Tour(Builder builder) {
        super(builder);
        mAddress = builder.mAddress;
        mBbox = builder.mBbox;
        mEnsureAddress = builder.mEnsureAddress;
        mPath = builder.mPath;
        mGeoJson = builder.mGeoJson;
        // Every list field goes through CollectionUtils.safeCopy here and in the copy constructor.
        // The list setters below store the caller's list as given until build() runs.
        mProperties = CollectionUtils.safeCopy(builder.mProperties);
        mWinterInfo = builder.mWinterInfo;
        mAvalancheRegions = CollectionUtils.safeCopy(builder.mAvalancheRegions);
        mPois = CollectionUtils.safeCopy(builder.mPois);
        mRegions = CollectionUtils.safeCopy(builder.mRegions);
        mWaypoints = CollectionUtils.safeCopy(builder.mWaypoints);
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // Edits go through the returned builder and end in a new Tour, because this object's
        // fields are final.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for Tour.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Address getAddress() {
        return mAddress;
    }

    public BoundingBox getBbox() {
        return mBbox;
    }

    public boolean getEnsureAddress() {
        return mEnsureAddress;
    }

    public TourPath getPath() {
        return mPath;
    }

    public GeoJson getGeoJson() {
        return mGeoJson;
    }

    public List<String> getProperties() {
        return mProperties;
    }

    public WinterInfo getWinterInfo() {
        return mWinterInfo;
    }

    public List<IdObject> getAvalancheRegions() {
        return mAvalancheRegions;
    }

    public List<RelatedPoi> getPois() {
        return mPois;
    }

    public List<RelatedRegion> getRegions() {
        return mRegions;
    }

    public List<Waypoint> getWaypoints() {
        return mWaypoints;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public boolean hasAddress() {
        // A null check on the stored address only; it says nothing about the ensureAddress flag.
        return mAddress != null;
    }

    /**
     * The geometry as GeoJSON text, or null without one.
     */
    @JsonIgnore
    public String getGeoJsonString() {
        // Reads the stored geometry directly, so a tour without GeoJSON gives null rather than
        // empty text. JsonIgnore keeps this derived text out of serialized JSON next to the
        // geoJson object.
        return mGeoJson != null ? mGeoJson.toJsonString() : null;
    }

    public static final class Builder extends TourSnippet.TourBaseBuilder<Builder, Tour> implements OoiDetailedBuilder<Builder, Tour> {

        private Address mAddress;
        private BoundingBox mBbox;
        /**
         * Defaults to false until ensureAddress() is called, matching the object's field default.
         */
        private boolean mEnsureAddress;
        private TourPath mPath;
        private GeoJson mGeoJson;
        private List<String> mProperties;
        private WinterInfo mWinterInfo;
        private List<IdObject> mAvalancheRegions;
        private List<RelatedPoi> mPois;
        private List<RelatedRegion> mRegions;
        private List<Waypoint> mWaypoints;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * super(copyFrom) fills the snippet builder's inherited fields; the lines below copy the
         * tour-only ones, with the lists going through CollectionUtils.safeCopy.
         */
        public Builder(Tour copyFrom) {
            super(copyFrom);
            mAddress = copyFrom.mAddress;
            mBbox = copyFrom.mBbox;
            mEnsureAddress = copyFrom.mEnsureAddress;
            mPath = copyFrom.mPath;
            mGeoJson = copyFrom.mGeoJson;
            mProperties = CollectionUtils.safeCopy(copyFrom.mProperties);
            mWinterInfo = copyFrom.mWinterInfo;
            mAvalancheRegions = CollectionUtils.safeCopy(copyFrom.mAvalancheRegions);
            mPois = CollectionUtils.safeCopy(copyFrom.mPois);
            mRegions = CollectionUtils.safeCopy(copyFrom.mRegions);
            mWaypoints = CollectionUtils.safeCopy(copyFrom.mWaypoints);
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Tour build() {
            return new Tour(this);
        }

        @Override
        public Builder self() {
            // Returns this as the concrete Builder so that setters inherited from the base builder
            // can keep chaining.
            return this;
        }

        @JsonProperty("address")
        public Builder address(Address address) {
            mAddress = address;
            return this;
        }

        @JsonProperty("bbox")
        public Builder bbox(BoundingBox bbox) {
            mBbox = bbox;
            return this;
        }

        @JsonProperty("ensureAddress")
        public Builder ensureAddress(boolean ensureAddress) {
            mEnsureAddress = ensureAddress;
            return this;
        }

        @JsonProperty("path")
        public Builder path(TourPath path) {
            mPath = path;
            return this;
        }

        @JsonProperty("geoJson")
        public Builder geoJson(GeoJson geoJson) {
            mGeoJson = geoJson;
            return this;
        }

        /**
         * Stores the list as given; callers that keep changing it before build() are changing the
         * builder's list.
         */
        @JsonProperty("properties")
        public Builder properties(List<String> properties) {
            mProperties = properties;
            return this;
        }

        @JsonProperty("winterInfo")
        public Builder winterInfo(WinterInfo winterInfo) {
            mWinterInfo = winterInfo;
            return this;
        }

        @JsonProperty("avalancheRegions")
        public Builder avalancheRegions(List<IdObject> avalancheRegions) {
            mAvalancheRegions = avalancheRegions;
            return this;
        }

        @JsonProperty("pois")
        public Builder pois(List<RelatedPoi> pois) {
            mPois = pois;
            return this;
        }

        @JsonProperty("regions")
        public Builder regions(List<RelatedRegion> regions) {
            mRegions = regions;
            return this;
        }

        @JsonProperty("waypoints")
        public Builder waypoints(List<Waypoint> waypoints) {
            mWaypoints = waypoints;
            return this;
        }

        @JsonProperty("texts")
        public Builder texts(Texts texts) {
            mTexts = texts;
            return this;
        }

        @JsonProperty("images")
        public Builder images(List<Image> images) {
            mImages = images;
            return this;
        }

        @Override
        public Builder addImage(Image image, boolean replace) {
            // A new ArrayList is filled from the current images, or left empty if there are none,
            // so the list held before is left alone. With replace, indexOf finds the first equal
            // element and set swaps it; a miss, or replace false, appends instead. For example,
            // [a, b] plus b2 equal to b gives [a, b2] with replace and [a, b, b2] without it.
            List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
            int index = replace ? images.indexOf(image) : -1;
            if (index >= 0) {
                images.set(index, image);
            } else {
                images.add(image);
            }
            mImages = images;
            return this;
        }

        @Override
        public Builder removeImage(Image image) {
            // With no images stored this does nothing. Otherwise only the first element equal to
            // image is removed, from a fresh copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
