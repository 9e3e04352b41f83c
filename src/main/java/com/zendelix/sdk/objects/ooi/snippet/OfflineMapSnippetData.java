/*
 * Holds an offline map reference and an optional local id, both fixed at construction and possibly
 * null. The instance itself cannot change, so to record a local id, call newBuilder(), set
 * localOfflineMapId and build a replacement. getType() answers OFFLINE_MAP regardless of content.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.offlinemap.OfflineMap;

/**
 * Data of a snippet for an offline map; the local id is set once the map is on the device.
 */
@JsonDeserialize(builder = OfflineMapSnippetData.Builder.class)
public class OfflineMapSnippetData extends OtherSnippetData {

    private final OfflineMap mOfflineMap;
    private final String mLocalOfflineMapId;

    /**
     * Private, so instances come only through Builder.build().
     */
    private OfflineMapSnippetData(Builder builder) {
        mOfflineMap = builder.mOfflineMap;
        mLocalOfflineMapId = builder.mLocalOfflineMapId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public OfflineMap getOfflineMap() {
        return mOfflineMap;
    }

    public String getLocalOfflineMapId() {
        return mLocalOfflineMapId;
    }

    @Override
    public Type getType() {
        return Type.OFFLINE_MAP;
    }

    public static final class Builder {

        /**
         * Both stay null until set, which is also what a JSON object without either property
         * produces.
         */
        private OfflineMap mOfflineMap;
        private String mLocalOfflineMapId;

        public Builder() {
        }

        public Builder(OfflineMapSnippetData source) {
            // Copies references; the OfflineMap object is shared with the source, not duplicated.
            mOfflineMap = source.mOfflineMap;
            mLocalOfflineMapId = source.mLocalOfflineMapId;
        }

        public OfflineMapSnippetData build() {
            return new OfflineMapSnippetData(this);
        }

        @JsonProperty("offlineMap")
        public Builder offlineMap(OfflineMap offlineMap) {
            mOfflineMap = offlineMap;
            return this;
        }

        @JsonProperty("localOfflineMapId")
        public Builder localOfflineMapId(String localOfflineMapId) {
            mLocalOfflineMapId = localOfflineMapId;
            return this;
        }
    }
}
