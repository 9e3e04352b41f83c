/*
 * Wraps one waypoint as snippet data, built only through a final, non-generic Builder that Jackson
 * also uses: it maps the JSON key waypoint to the setter and then calls build().
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Waypoint;

/**
 * Data of a snippet for a waypoint of a route.
 */
@JsonDeserialize(builder = WaypointSnippetData.Builder.class)
public class WaypointSnippetData extends OtherSnippetData {

    private final Waypoint mWaypoint;

    /**
     * Private, so instances come only from Builder.build().
     */
    private WaypointSnippetData(Builder builder) {
        mWaypoint = builder.mWaypoint;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Waypoint getWaypoint() {
        return mWaypoint;
    }

    /**
     * The type is fixed in code rather than stored, so it is not read from JSON and cannot differ
     * from the class.
     */
    @Override
    public Type getType() {
        return Type.WAYPOINT;
    }

    public static final class Builder {

        private Waypoint mWaypoint;

        public Builder() {
        }

        public Builder(WaypointSnippetData source) {
            mWaypoint = source.mWaypoint;
        }

        public WaypointSnippetData build() {
            return new WaypointSnippetData(this);
        }

        @JsonProperty("waypoint")
        public Builder waypoint(Waypoint waypoint) {
            mWaypoint = waypoint;
            return this;
        }
    }
}
