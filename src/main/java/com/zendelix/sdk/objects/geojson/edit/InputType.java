/*
 * Lists the ways a path can be made; each constant keeps, as its raw value, the same lowercase
 * string its JSON form uses.
 */
package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How a path was made.
 */
public enum InputType {

    @JsonProperty("planned") PLANNED("planned"),
    @JsonProperty("gpx") GPX("gpx"),
    @JsonProperty("recorded") RECORDED("recorded");

    public final String mRawValue;

    InputType(String rawValue) {
        mRawValue = rawValue;
    }
}
