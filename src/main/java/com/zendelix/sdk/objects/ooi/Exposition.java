/*
 * Gives each of the eight compass directions the camelCase string that Jackson reads and writes
 * for it.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The compass direction a slope faces.
 */
public enum Exposition {

    @JsonProperty("north") NORTH("north"),
    @JsonProperty("northEast") NORTH_EAST("northEast"),
    @JsonProperty("east") EAST("east"),
    @JsonProperty("southEast") SOUTH_EAST("southEast"),
    @JsonProperty("south") SOUTH("south"),
    @JsonProperty("southWest") SOUTH_WEST("southWest"),
    @JsonProperty("west") WEST("west"),
    @JsonProperty("northWest") NORTH_WEST("northWest");

    /**
     * Holds the same string as the JSON name, for code that needs the raw value.
     */
    public final String mRawValue;

    Exposition(String rawValue) {
        mRawValue = rawValue;
    }
}
