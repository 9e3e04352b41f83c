/*
 * Holds one offline map as a read-only set of values: its title, configuration, covered bounding
 * boxes, zoom range, download counters, image, related object and device set. Instances are made
 * only through Builder, either in code or by Jackson. Jackson reaches the Builder through the
 * class annotation, calls the @JsonProperty setters and then build(). newBuilder seeds a Builder
 * from an existing map, so callers can change one field and build a new OfflineMap without
 * touching the original's final fields. Zero counters, zero zoom levels and a null full-size flag
 * are left out of serialized JSON.
 */
package com.zendelix.sdk.objects.offlinemap;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;
import java.util.Set;

@JsonDeserialize(builder = OfflineMap.Builder.class)
public class OfflineMap extends IdObject {

    private final String mTitle;

    private final OfflineMapConfig mMapConfig;

    private final List<BoundingBox> mBoundingBoxes;

    private final RelatedOoi mRelatedObject;

    /**
     * An unset minimum stays 0, and the getter's NON_DEFAULT rule then drops it from JSON.
     */
    private final int mMinZoom;

    private final int mMaxZoom;

    private final long mDownloadedTiles;

    private final long mDownloadedBytes;

    private final Meta mMeta;

    private final OfflineMapImage mImage;

    private final Set<String> mDevices;

    /**
     * Boxed so it has a third state: null means the flag was never given, and its getter omits
     * null from JSON.
     */
    private final Boolean mIsFullsizeDownload;

    /**
     * Only the two collections go through CollectionUtils.safeCopy. Every other field, including
     * the config, meta and image objects, is assigned by reference from the Builder.
     */
    private OfflineMap(Builder builder) {
        super(builder);
        this.mTitle = builder.mTitle;
        this.mMapConfig = builder.mMapConfig;
        this.mBoundingBoxes = CollectionUtils.safeCopy(builder.mBoundingBoxes);
        this.mRelatedObject = builder.mRelatedObject;
        this.mMinZoom = builder.mMinZoom;
        this.mMaxZoom = builder.mMaxZoom;
        this.mDownloadedTiles = builder.mDownloadedTiles;
        this.mDownloadedBytes = builder.mDownloadedBytes;
        this.mMeta = builder.mMeta;
        this.mImage = builder.mImage;
        this.mDevices = CollectionUtils.safeCopy(builder.mDevices);
        this.mIsFullsizeDownload = builder.mIsFullsizeDownload;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<BoundingBox> getBoundingBoxes() {
        return mBoundingBoxes;
    }

    public Set<String> getDevices() {
        return mDevices;
    }

    /**
     * Under NON_DEFAULT a count of 0 is not written. On reading, the missing key leaves the
     * Builder's 0L, so a zero count survives the round trip, for example 0 written, nothing in
     * JSON, 0 read back.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public long getDownloadedBytes() {
        return mDownloadedBytes;
    }

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public long getDownloadedTiles() {
        return mDownloadedTiles;
    }

    public OfflineMapImage getImage() {
        return mImage;
    }

    /**
     * Jackson names this property "isFullsizeDownload" by stripping "get", which matches the
     * Builder's key, so the flag round-trips.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean getIsFullsizeDownload() {
        return mIsFullsizeDownload;
    }

    public OfflineMapConfig getMapConfig() {
        return mMapConfig;
    }

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public int getMaxZoom() {
        return mMaxZoom;
    }

    public Meta getMeta() {
        return mMeta;
    }

    /**
     * As with maxZoom, a minimum zoom of 0 is left out of the JSON and read back as 0 from the
     * Builder's int default.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public int getMinZoom() {
        return mMinZoom;
    }

    public RelatedOoi getRelatedObject() {
        return mRelatedObject;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Mutable holder of values until build() runs. Each setter returns this for chaining, and each
     * build() call creates a new OfflineMap from the current values.
     */
    public static final class Builder extends BaseBuilder<Builder, OfflineMap> {

        private String mTitle;

        private OfflineMapConfig mMapConfig;

        private List<BoundingBox> mBoundingBoxes;

        private RelatedOoi mRelatedObject;

        private int mMinZoom;

        private int mMaxZoom;

        private long mDownloadedTiles;

        private long mDownloadedBytes;

        private Meta mMeta;

        private OfflineMapImage mImage;

        private Set<String> mDevices;

        private Boolean mIsFullsizeDownload;

        public Builder() {
            // Default constructor
        }

        /**
         * Passes the map to the BaseBuilder constructor, then takes every OfflineMap field. The
         * list and set again pass through safeCopy, while the other objects are shared by
         * reference.
         */
        public Builder(OfflineMap offlineMap) {
            super(offlineMap);
            this.mTitle = offlineMap.mTitle;
            this.mMapConfig = offlineMap.mMapConfig;
            this.mBoundingBoxes = CollectionUtils.safeCopy(offlineMap.mBoundingBoxes);
            this.mRelatedObject = offlineMap.mRelatedObject;
            this.mMinZoom = offlineMap.mMinZoom;
            this.mMaxZoom = offlineMap.mMaxZoom;
            this.mDownloadedTiles = offlineMap.mDownloadedTiles;
            this.mDownloadedBytes = offlineMap.mDownloadedBytes;
            this.mMeta = offlineMap.mMeta;
            this.mImage = offlineMap.mImage;
            this.mDevices = CollectionUtils.safeCopy(offlineMap.mDevices);
            this.mIsFullsizeDownload = offlineMap.mIsFullsizeDownload;
        }

        @Override
        public OfflineMap build() {
            return new OfflineMap(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("mapConfig")
        public Builder mapConfig(OfflineMapConfig mapConfig) {
            mMapConfig = mapConfig;
            return this;
        }

        /**
         * Keeps the caller's list reference as given; it reaches safeCopy only when build() runs.
         */
        @JsonProperty("boundingBoxes")
        public Builder boundingBoxes(List<BoundingBox> boundingBoxes) {
            mBoundingBoxes = boundingBoxes;
            return this;
        }

        @JsonProperty("relatedObject")
        public Builder relatedObject(RelatedOoi relatedObject) {
            mRelatedObject = relatedObject;
            return this;
        }

        @JsonProperty("minZoom")
        public Builder minZoom(int minZoom) {
            mMinZoom = minZoom;
            return this;
        }

        @JsonProperty("maxZoom")
        public Builder maxZoom(int maxZoom) {
            mMaxZoom = maxZoom;
            return this;
        }

        @JsonProperty("downloadedTiles")
        public Builder downloadedTiles(long downloadedTiles) {
            mDownloadedTiles = downloadedTiles;
            return this;
        }

        @JsonProperty("downloadedBytes")
        public Builder downloadedBytes(long downloadedBytes) {
            mDownloadedBytes = downloadedBytes;
            return this;
        }

        @JsonProperty("meta")
        public Builder meta(Meta meta) {
            mMeta = meta;
            return this;
        }

        @JsonProperty("image")
        public Builder image(OfflineMapImage image) {
            mImage = image;
            return this;
        }

        /**
         * Keeps the caller's set reference as given. As a Set it holds each device string once.
         */
        @JsonProperty("devices")
        public Builder devices(Set<String> devices) {
            mDevices = devices;
            return this;
        }

        @JsonProperty("isFullsizeDownload")
        public Builder isFullsizeDownload(Boolean fullsizeDownload) {
            mIsFullsizeDownload = fullsizeDownload;
            return this;
        }
    }
}
