/*
 * Carries the title, description and icon name of a waypoint for a segment snippet, fixed once
 * built. Only the nested Builder can call the private constructor, so code and Jackson alike set
 * fields on a Builder and call build(). newBuilder() seeds a Builder with the current three values
 * so a copy can be altered. Reading JSON reaches this class when the "type" on OtherSnippetData is
 * "segment".
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Data of a snippet for a route segment and its waypoint.
 */
@JsonDeserialize(builder = SegmentSnippetData.Builder.class)
public class SegmentSnippetData extends OtherSnippetData {

    private final String mWaypointTitle;
    private final String mWaypointDescription;
    private final String mWaypointIconName;

    /**
     * Takes each value as the builder holds it when build() runs; fields never set stay null.
     */
    private SegmentSnippetData(Builder builder) {
        mWaypointTitle = builder.mWaypointTitle;
        mWaypointDescription = builder.mWaypointDescription;
        mWaypointIconName = builder.mWaypointIconName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getWaypointTitle() {
        return mWaypointTitle;
    }

    public String getWaypointDescription() {
        return mWaypointDescription;
    }

    public String getWaypointIconName() {
        return mWaypointIconName;
    }

    @Override
    public Type getType() {
        // Matches the "segment" subtype name on OtherSnippetData; changing one without the other
        // breaks the pairing between getType() and the JSON type id.
        return Type.SEGMENT;
    }

    public static final class Builder {

        private String mWaypointTitle;
        private String mWaypointDescription;
        private String mWaypointIconName;

        public Builder() {
        }

        /**
         * Starts from the source's three values, so a later setter replaces only the one field it
         * names.
         */
        public Builder(SegmentSnippetData source) {
            mWaypointTitle = source.mWaypointTitle;
            mWaypointDescription = source.mWaypointDescription;
            mWaypointIconName = source.mWaypointIconName;
        }

        public SegmentSnippetData build() {
            return new SegmentSnippetData(this);
        }

        @JsonProperty("waypointTitle")
        public Builder waypointTitle(String waypointTitle) {
            mWaypointTitle = waypointTitle;
            return this;
        }

        @JsonProperty("waypointDescription")
        public Builder waypointDescription(String waypointDescription) {
            mWaypointDescription = waypointDescription;
            return this;
        }

        @JsonProperty("waypointIconName")
        public Builder waypointIconName(String waypointIconName) {
            mWaypointIconName = waypointIconName;
            return this;
        }
    }
}
