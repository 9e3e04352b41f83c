package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The editable path of a route: its segments, the original geometry and how it was made.
 */
@JsonDeserialize(builder = TourPath.Builder.class)
public class TourPath implements Validatable {

    private final List<Segment> mSegments;
    private final GeoJson mOriginal;
    private final PathMeta mMeta;

    private TourPath(Builder builder) {
        mSegments = CollectionUtils.safeCopy(builder.mSegments);
        mOriginal = builder.mOriginal;
        mMeta = builder.mMeta;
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

    public GeoJson getOriginal() {
        return mOriginal;
    }

    public PathMeta getMeta() {
        return mMeta;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private List<Segment> mSegments;
        private GeoJson mOriginal;
        private PathMeta mMeta;

        public Builder() {
        }

        public Builder(TourPath source) {
            mSegments = CollectionUtils.safeCopy(source.mSegments);
            mOriginal = source.mOriginal;
            mMeta = source.mMeta;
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
        public Builder original(GeoJson original) {
            mOriginal = original;
            return this;
        }

        @JsonProperty("meta")
        public Builder meta(PathMeta meta) {
            mMeta = meta;
            return this;
        }
    }
}
