package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * A royalty owed for using a map on devices.
 */
@JsonDeserialize(builder = MapRoyalty.Builder.class)
public class MapRoyalty extends IdObject {

    private final String mRegionName;
    private final Set<String> mDevices;

    private MapRoyalty(Builder builder) {
        super(builder);
        mRegionName = builder.mRegionName;
        mDevices = CollectionUtils.safeCopy(builder.mDevices);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getRegionName() {
        return mRegionName;
    }

    public Set<String> getDevices() {
        return mDevices;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, MapRoyalty> {

        private String mRegionName;
        private Set<String> mDevices;

        public Builder() {
        }

        public Builder(MapRoyalty source) {
            super(source);
            mRegionName = source.mRegionName;
            mDevices = CollectionUtils.safeCopy(source.mDevices);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public MapRoyalty build() {
            return new MapRoyalty(this);
        }

        @JsonProperty("regionName")
        public Builder regionName(String regionName) {
            mRegionName = regionName;
            return this;
        }

        @JsonProperty("devices")
        public Builder devices(Set<String> devices) {
            mDevices = devices;
            return this;
        }
    }
}
