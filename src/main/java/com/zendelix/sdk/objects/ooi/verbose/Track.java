/*
 * Holds the detailed TRACK object: the snippet's fields plus path, GeoJSON line, bounding box,
 * waypoints, a path-defaults flag, texts and images. It is built only through the nested Builder,
 * which Jackson uses for JSON; newBuilder() seeds a builder from an existing track for edits. The
 * geometry is read two ways. The public getGeoJson() supplies an empty LineString when none is
 * stored, while JSON output and getGeoJsonString() use the stored value, which may be null.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.objects.geojson.edit.TourPath;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.Waypoint;
import com.zendelix.sdk.objects.ooi.snippet.TrackSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type TRACK: the snippet's fields and more.
 */
@JsonDeserialize(builder = Track.Builder.class)
public class Track extends TrackSnippet implements OoiDetailed {

    private final TourPath mPath;
    private final GeoJson mGeoJson;
    private final BoundingBox mBbox;
    private final List<Waypoint> mWaypoints;
    /**
     * Primitive, so it reads false when the JSON omits withPathDefaults or the builder never sets
     * it.
     */
    private final boolean mWithPathDefaults;
    private final Texts mTexts;
    private final List<Image> mImages;

    private Track(Builder builder) {
        super(builder);
        mPath = builder.mPath;
        mGeoJson = builder.mGeoJson;
        mBbox = builder.mBbox;
        // Waypoints and images go through CollectionUtils.safeCopy; the builder setters keep the
        // caller's lists as they were passed in.
        mWaypoints = CollectionUtils.safeCopy(builder.mWaypoints);
        mWithPathDefaults = builder.mWithPathDefaults;
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for Track.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public TourPath getPath() {
        return mPath;
    }

    /**
     * The track's line; an empty one where the JSON has none (a detail page reads its timestamps).
     * The JSON keeps the geometry as it came, through {@link #getStoredGeoJson()}.
     */
    @JsonIgnore
    public GeoJson getGeoJson() {
        // The fallback is a new object on each call, with only its type set, so two calls without
        // stored geometry give two distinct empty lines. Because of this fallback, a null check on
        // this getter cannot tell whether geometry was stored.
        return mGeoJson != null ? mGeoJson : GeoJson.builder().type("LineString").build();
    }

    @JsonProperty("geoJson")
    private GeoJson getStoredGeoJson() {
        return mGeoJson;
    }

    public BoundingBox getBbox() {
        return mBbox;
    }

    public List<Waypoint> getWaypoints() {
        return mWaypoints;
    }

    public boolean getWithPathDefaults() {
        return mWithPathDefaults;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    /**
     * The geometry as GeoJSON text, or null without one.
     */
    @JsonIgnore
    public String getGeoJsonString() {
        // Uses the stored field, not getGeoJson(), so it returns null where getGeoJson() would
        // still give an empty LineString.
        return mGeoJson != null ? mGeoJson.toJsonString() : null;
    }

    /**
     * True only when a path object was set; the geometry fields are not checked.
     */
    public boolean hasPath() {
        return mPath != null;
    }

    public static final class Builder extends TrackSnippet.TrackBaseBuilder<Builder, Track> implements OoiDetailedBuilder<Builder, Track> {

        private TourPath mPath;
        private GeoJson mGeoJson;
        private BoundingBox mBbox;
        private List<Waypoint> mWaypoints;
        private boolean mWithPathDefaults;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * super(copyFrom) brings over the snippet fields; the track-only fields follow, with the
         * lists passed through CollectionUtils.safeCopy.
         */
        public Builder(Track copyFrom) {
            super(copyFrom);
            mPath = copyFrom.mPath;
            mGeoJson = copyFrom.mGeoJson;
            mBbox = copyFrom.mBbox;
            mWaypoints = CollectionUtils.safeCopy(copyFrom.mWaypoints);
            mWithPathDefaults = copyFrom.mWithPathDefaults;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Track build() {
            return new Track(this);
        }

        @Override
        public Builder self() {
            // Returns this as Builder so that the inherited setters keep returning the concrete
            // builder type.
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

        @JsonProperty("bbox")
        public Builder bbox(BoundingBox bbox) {
            mBbox = bbox;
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
            // Editing a fresh ArrayList leaves the old list as it was, and a null list starts
            // empty. With replace, the first equal element is overwritten; otherwise image is
            // added at the end. For example, [a, b] plus b2 equal to b gives [a, b2] with replace
            // and [a, b, b2] without it.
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
            // A null list is left as it is; otherwise the first equal element is removed from a
            // new copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
