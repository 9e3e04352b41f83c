package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.objects.geojson.edit.TourPath;
import com.zendelix.sdk.objects.ooi.Address;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.RelatedPoi;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.StageTourInfo;
import com.zendelix.sdk.objects.ooi.Waypoint;
import com.zendelix.sdk.objects.ooi.WinterInfo;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;
import java.util.Set;

/**
 * The detailed form of a content object of type TOUR.
 */
@JsonDeserialize(builder = Tour.Builder.class)
public class Tour extends OoiDetailed {

    private final String mTeaserText;
    private final Address mAddress;
    private final boolean mEnsureAddress;
    private final TourPath mPath;
    private final GeoJson mGeoJson;
    private final Metrics mMetrics;
    private final List<String> mProperties;
    private final List<StageTourInfo> mStageTourInfo;
    private final boolean mIsStagesTour;
    private final WinterInfo mWinterInfo;
    private final Set<Label> mLabels;
    private final List<IdObject> mAvalancheRegions;
    private final List<RelatedPoi> mPois;
    private final List<RelatedRegion> mRegions;
    private final List<Waypoint> mWaypoints;

    private Tour(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mAddress = builder.mAddress;
        mEnsureAddress = builder.mEnsureAddress;
        mPath = builder.mPath;
        mGeoJson = builder.mGeoJson;
        mMetrics = builder.mMetrics;
        mProperties = CollectionUtils.safeCopy(builder.mProperties);
        mStageTourInfo = CollectionUtils.safeCopy(builder.mStageTourInfo);
        mIsStagesTour = builder.mIsStagesTour;
        mWinterInfo = builder.mWinterInfo;
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
        mAvalancheRegions = CollectionUtils.safeCopy(builder.mAvalancheRegions);
        mPois = CollectionUtils.safeCopy(builder.mPois);
        mRegions = CollectionUtils.safeCopy(builder.mRegions);
        mWaypoints = CollectionUtils.safeCopy(builder.mWaypoints);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public Address getAddress() {
        return mAddress;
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

    public Metrics getMetrics() {
        return mMetrics;
    }

    public List<String> getProperties() {
        return mProperties;
    }

    public List<StageTourInfo> getStageTourInfo() {
        return mStageTourInfo;
    }

    @JsonProperty("isStagesTour")
    public boolean isStagesTour() {
        return mIsStagesTour;
    }

    public WinterInfo getWinterInfo() {
        return mWinterInfo;
    }

    public Set<Label> getLabels() {
        return mLabels;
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

    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public boolean hasAddress() {
        return mAddress != null;
    }

    /**
     * The geometry as GeoJSON text, or null without one.
     */
    @JsonIgnore
    public String getGeoJsonString() {
        return mGeoJson != null ? mGeoJson.toJsonString() : null;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Tour> {

        private String mTeaserText;
        private Address mAddress;
        private boolean mEnsureAddress;
        private TourPath mPath;
        private GeoJson mGeoJson;
        private Metrics mMetrics;
        private List<String> mProperties;
        private List<StageTourInfo> mStageTourInfo;
        private boolean mIsStagesTour;
        private WinterInfo mWinterInfo;
        private Set<Label> mLabels;
        private List<IdObject> mAvalancheRegions;
        private List<RelatedPoi> mPois;
        private List<RelatedRegion> mRegions;
        private List<Waypoint> mWaypoints;

        public Builder() {
            type(OoiType.TOUR);
        }

        public Builder(Tour source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mAddress = source.mAddress;
            mEnsureAddress = source.mEnsureAddress;
            mPath = source.mPath;
            mGeoJson = source.mGeoJson;
            mMetrics = source.mMetrics;
            mProperties = CollectionUtils.safeCopy(source.mProperties);
            mStageTourInfo = CollectionUtils.safeCopy(source.mStageTourInfo);
            mIsStagesTour = source.mIsStagesTour;
            mWinterInfo = source.mWinterInfo;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
            mAvalancheRegions = CollectionUtils.safeCopy(source.mAvalancheRegions);
            mPois = CollectionUtils.safeCopy(source.mPois);
            mRegions = CollectionUtils.safeCopy(source.mRegions);
            mWaypoints = CollectionUtils.safeCopy(source.mWaypoints);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Tour build() {
            return new Tour(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("address")
        public Builder address(Address address) {
            mAddress = address;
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

        @JsonProperty("metrics")
        public Builder metrics(Metrics metrics) {
            mMetrics = metrics;
            return this;
        }

        @JsonProperty("properties")
        public Builder properties(List<String> properties) {
            mProperties = properties;
            return this;
        }

        @JsonProperty("stageTourInfo")
        public Builder stageTourInfo(List<StageTourInfo> stageTourInfo) {
            mStageTourInfo = stageTourInfo;
            return this;
        }

        @JsonProperty("isStagesTour")
        public Builder isStagesTour(boolean isStagesTour) {
            mIsStagesTour = isStagesTour;
            return this;
        }

        @JsonProperty("winterInfo")
        public Builder winterInfo(WinterInfo winterInfo) {
            mWinterInfo = winterInfo;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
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
    }
}
