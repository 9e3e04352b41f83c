/*
 * Two overlay kinds; Jackson maps each by its JSON name, and mRawValue keeps that lowercase
 * string.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Map overlays a user can pick.
 */
public enum MapOverlayType {

    @JsonProperty("cycling") CYCLING("cycling"),
    @JsonProperty("mtb") MTB("mtb");

    public final String mRawValue;

    MapOverlayType(String rawValue) {
        mRawValue = rawValue;
    }
}
