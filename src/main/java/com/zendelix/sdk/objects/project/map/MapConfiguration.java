package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The maps a project offers.
 */
@JsonDeserialize(builder = MapConfiguration.Builder.class)
public class MapConfiguration implements Validatable {

    private final List<BaseMap> mBaseMaps;
    private final List<BaseMapOverlay> mOverlays;

    private MapConfiguration(Builder builder) {
        mBaseMaps = CollectionUtils.safeCopy(builder.mBaseMaps);
        mOverlays = CollectionUtils.safeCopy(builder.mOverlays);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<BaseMap> getBaseMaps() {
        return mBaseMaps;
    }

    public List<BaseMapOverlay> getOverlays() {
        return mOverlays;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private List<BaseMap> mBaseMaps;
        private List<BaseMapOverlay> mOverlays;

        public Builder() {
        }

        public Builder(MapConfiguration source) {
            mBaseMaps = CollectionUtils.safeCopy(source.mBaseMaps);
            mOverlays = CollectionUtils.safeCopy(source.mOverlays);
        }

        public MapConfiguration build() {
            return new MapConfiguration(this);
        }

        @JsonProperty("baseMaps")
        public Builder baseMaps(List<BaseMap> baseMaps) {
            mBaseMaps = baseMaps;
            return this;
        }

        @JsonProperty("overlays")
        public Builder overlays(List<BaseMapOverlay> overlays) {
            mOverlays = overlays;
            return this;
        }
    }
}
