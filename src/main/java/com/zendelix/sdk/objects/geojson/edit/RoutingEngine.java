package com.zendelix.sdk.objects.geojson.edit;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The routing engines a category can use.
 */
public enum RoutingEngine {

    @JsonProperty("manual") MANUAL("manual"),
    @JsonProperty("router") ROUTER("router");

    /**
     * Holds the same string as the JSON name.
     */
    public final String mRawValue;

    RoutingEngine(String rawValue) {
        mRawValue = rawValue;
    }
}
