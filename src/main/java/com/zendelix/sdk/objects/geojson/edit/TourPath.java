/*
 * An immutable editable path: an ordered list of segments, a nested TourPath kept as "original", a
 * PathMeta, a point and a bounding box. Jackson and callers build it through Builder, and
 * newBuilder() starts a builder from an existing path. asGeoJson() walks the segments in list
 * order and joins their coordinates into one LineString, dropping a point that equals the one just
 * added.
 */
package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;

import java.util.List;

/**
 * The editable path of a route: its segments, the path as first made, and how it was made.
 */
@JsonDeserialize(builder = TourPath.Builder.class)
public class TourPath implements Validatable {

    private final List<Segment> mSegments;
    /**
     * Of the same class, so an original path can itself hold segments and another original.
     */
    private final TourPath mOriginal;
    private final PathMeta mMeta;
    private final ApiLocation mPoint;
    private final BoundingBox mBbox;

    private TourPath(Builder builder) {
        mSegments = CollectionUtils.safeCopy(builder.mSegments);
        mOriginal = builder.mOriginal;
        mMeta = builder.mMeta;
        mPoint = builder.mPoint;
        mBbox = builder.mBbox;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<Segment> getSegments() {
        return mSegments;
    }

    public TourPath getOriginal() {
        return mOriginal;
    }

    public PathMeta getMeta() {
        return mMeta;
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    public BoundingBox getBbox() {
        return mBbox;
    }

    /**
     * The whole path as one line: the coordinates of its segments one after the other, each
     * segment's first point left out where it repeats the previous segment's last.
     */
    public GeoJson asGeoJson() {
        // Example: segments [p1, p2, p3] and [p3, p4] give [p1, p2, p3, p4]. The test compares
        // only with the last point added, so [p1, p1, p2] inside one segment also becomes [p1,
        // p2], but a point met again later is kept.
        List<ApiLocation> line = new ArrayList<>();
        if (mSegments != null) {
            for (Segment segment : mSegments) {
                // A segment without a main geometry adds no points and does not stop the loop.
                List<ApiLocation> coordinates = segment.getMain() == null ? Collections.<ApiLocation>emptyList() : segment.getMain().joinedCoordinates();
                for (ApiLocation point : coordinates) {
                    if (line.isEmpty() || !line.get(line.size() - 1).equals(point)) {
                        line.add(point);
                    }
                }
            }
        }
        // The line gets only a type and coordinates, so it has no timestamps or bbox; with no
        // segments it is empty and isValid() on it returns false.
        return GeoJson.builder().type("LineString").coordinates(line).build();
    }

    @Override
    public boolean isValid() {
        // Always true, even with no segments.
        return true;
    }

    public static final class Builder {

        private List<Segment> mSegments;
        private TourPath mOriginal;
        private PathMeta mMeta;
        private ApiLocation mPoint;
        private BoundingBox mBbox;

        public Builder() {
        }

        public Builder(TourPath source) {
            mSegments = CollectionUtils.safeCopy(source.mSegments);
            mOriginal = source.mOriginal;
            mMeta = source.mMeta;
            mPoint = source.mPoint;
            mBbox = source.mBbox;
        }

        public TourPath build() {
            return new TourPath(this);
        }

        @JsonProperty("segments")
        public Builder segments(List<Segment> segments) {
            mSegments = segments;
            return this;
        }

        @JsonProperty("original")
        public Builder original(TourPath original) {
            mOriginal = original;
            return this;
        }

        @JsonProperty("meta")
        public Builder meta(PathMeta meta) {
            mMeta = meta;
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
