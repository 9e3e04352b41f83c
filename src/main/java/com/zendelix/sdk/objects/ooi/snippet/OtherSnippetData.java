package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The data of an {@link OtherSnippet}. Each subclass stands for one {@link Type}; Jackson writes
 * and reads the type as the "type" property.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = LocationSnippetData.class, name = "location"),
        @JsonSubTypes.Type(value = OfflineMapSnippetData.class, name = "offlineMap"),
        @JsonSubTypes.Type(value = BuddyBeaconSnippetData.class, name = "buddyBeacon"),
        @JsonSubTypes.Type(value = SegmentPointSnippetData.class, name = "segmentPoint"),
        @JsonSubTypes.Type(value = SegmentSnippetData.class, name = "segment"),
        @JsonSubTypes.Type(value = WaypointSnippetData.class, name = "waypoint"),
        @JsonSubTypes.Type(value = CrossingSnippetData.class, name = "crossing"),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class OtherSnippetData {

    /**
     * The kinds of other snippets. Each raw value equals the subtype name above.
     */
    public enum Type {
        @JsonProperty("location") LOCATION("location"),
        @JsonProperty("offlineMap") OFFLINE_MAP("offlineMap"),
        @JsonProperty("buddyBeacon") BUDDY_BEACON("buddyBeacon"),
        @JsonProperty("segmentPoint") SEGMENT_POINT("segmentPoint"),
        @JsonProperty("segment") SEGMENT("segment"),
        @JsonProperty("waypoint") WAYPOINT("waypoint"),
        @JsonProperty("crossing") CROSSING("crossing");

        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }
    }

    /**
     * Fixed by the subclass; Jackson writes it as the type id.
     */
    @JsonIgnore
    public abstract Type getType();
}
