package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A snippet for things that are no platform content (own position, offline map, buddy beacon,
 * route points). Its data says which.
 */
@JsonDeserialize(builder = OtherSnippet.Builder.class)
public class OtherSnippet extends Ooi {

    private final OtherSnippetData mData;

    private OtherSnippet(Builder builder) {
        super(builder);
        mData = builder.mData;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public OtherSnippetData getData() {
        return mData;
    }

    /**
     * A builder whose data is an empty data object of the given type.
     */
    public static Builder builder(OtherSnippetData.Type type) {
        switch (type) {
            case LOCATION:
                return builder().data(LocationSnippetData.builder().build());
            case OFFLINE_MAP:
                return builder().data(OfflineMapSnippetData.builder().build());
            case BUDDY_BEACON:
                return builder().data(BuddyBeaconSnippetData.builder().build());
            case SEGMENT_POINT:
                return builder().data(SegmentPointSnippetData.builder().build());
            case SEGMENT:
                return builder().data(SegmentSnippetData.builder().build());
            case WAYPOINT:
                return builder().data(WaypointSnippetData.builder().build());
            default:
                return builder().data(CrossingSnippetData.builder().build());
        }
    }

    /**
     * Other snippets have no handler of their own and reach the generic one.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle((OoiSnippet) this);
    }

    public static final class Builder extends OoiBaseBuilder<Builder, OtherSnippet> {

        private OtherSnippetData mData;

        public Builder() {
            type(OoiType.OTHER);
        }

        public Builder(OtherSnippet source) {
            super(source);
            mData = source.mData;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public OtherSnippet build() {
            return new OtherSnippet(this);
        }

        @JsonProperty("data")
        public Builder data(OtherSnippetData data) {
            mData = data;
            return this;
        }
    }
}
