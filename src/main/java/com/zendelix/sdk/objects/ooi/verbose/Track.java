package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.objects.geojson.edit.TourPath;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.Times;
import com.zendelix.sdk.objects.ooi.Waypoint;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type TRACK.
 */
@JsonDeserialize(builder = Track.Builder.class)
public class Track extends OoiDetailed {

    private final String mTeaserText;
    private final TourPath mPath;
    private final GeoJson mGeoJson;
    private final Metrics mMetrics;
    private final Times mTimes;
    private final List<Waypoint> mWaypoints;
    private final boolean mWithPathDefaults;

    private Track(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mPath = builder.mPath;
        mGeoJson = builder.mGeoJson;
        mMetrics = builder.mMetrics;
        mTimes = builder.mTimes;
        mWaypoints = CollectionUtils.safeCopy(builder.mWaypoints);
        mWithPathDefaults = builder.mWithPathDefaults;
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

    public TourPath getPath() {
        return mPath;
    }

    public GeoJson getGeoJson() {
        return mGeoJson;
    }

    public Metrics getMetrics() {
        return mMetrics;
    }

    public Times getTimes() {
        return mTimes;
    }

    public List<Waypoint> getWaypoints() {
        return mWaypoints;
    }

    public boolean getWithPathDefaults() {
        return mWithPathDefaults;
    }

    /**
     * The geometry as GeoJSON text, or null without one.
     */
    @JsonIgnore
    public String getGeoJsonString() {
        return mGeoJson != null ? mGeoJson.toJsonString() : null;
    }

    public boolean hasPath() {
        return mPath != null;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Track> {

        private String mTeaserText;
        private TourPath mPath;
        private GeoJson mGeoJson;
        private Metrics mMetrics;
        private Times mTimes;
        private List<Waypoint> mWaypoints;
        private boolean mWithPathDefaults;

        public Builder() {
            type(OoiType.TRACK);
        }

        public Builder(Track source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mPath = source.mPath;
            mGeoJson = source.mGeoJson;
            mMetrics = source.mMetrics;
            mTimes = source.mTimes;
            mWaypoints = CollectionUtils.safeCopy(source.mWaypoints);
            mWithPathDefaults = source.mWithPathDefaults;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Track build() {
            return new Track(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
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

        @JsonProperty("times")
        public Builder times(Times times) {
            mTimes = times;
            return this;
        }

        @JsonProperty("waypoints")
        public Builder waypoints(List<Waypoint> waypoints) {
            mWaypoints = waypoints;
            return this;
        }

        @JsonProperty("withPathDefaults")
        public Builder withPathDefaults(boolean withPathDefaults) {
            mWithPathDefaults = withPathDefaults;
            return this;
        }
    }
}
