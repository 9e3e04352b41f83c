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

    public OtherSnippet(OtherBaseBuilder<?, ? extends OtherSnippet> builder) {
        super(builder);
        mData = builder.mData;
    }

    public static OtherBaseBuilder<?, ? extends OtherSnippet> builder() {
        return new Builder();
    }

    @Override
    public OtherBaseBuilder<?, ? extends OtherSnippet> newBuilder() {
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
                return new Builder().data(LocationSnippetData.builder().build());
            case OFFLINE_MAP:
                return new Builder().data(OfflineMapSnippetData.builder().build());
            case BUDDY_BEACON:
                return new Builder().data(BuddyBeaconSnippetData.builder().build());
            case SEGMENT_POINT:
                return new Builder().data(SegmentPointSnippetData.builder().build());
            case SEGMENT:
                return new Builder().data(SegmentSnippetData.builder().build());
            case WAYPOINT:
                return new Builder().data(WaypointSnippetData.builder().build());
            default:
                return new Builder().data(CrossingSnippetData.builder().build());
        }
    }

    /**
     * Other snippets have no handler of their own and reach the generic one.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle((OoiSnippet) this);
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class OtherBaseBuilder<T extends OtherBaseBuilder<T, V>, V extends OtherSnippet> extends OoiBaseBuilder<T, V> {

        private OtherSnippetData mData;

        public OtherBaseBuilder() {
            type(OoiType.OTHER);
        }

        public OtherBaseBuilder(OtherSnippet copyFrom) {
            super(copyFrom);
            mData = copyFrom.mData;
        }

        @JsonProperty("data")
        public T data(OtherSnippetData data) {
            mData = data;
            return self();
        }
    }

    public static final class Builder extends OtherBaseBuilder<Builder, OtherSnippet> {

        public Builder() {
        }

        public Builder(OtherSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public OtherSnippet build() {
            return new OtherSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
