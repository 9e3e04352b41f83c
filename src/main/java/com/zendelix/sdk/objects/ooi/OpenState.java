/*
 * Four open states that Jackson reads and writes by their JSON names. UNKNOWN is a listed value of
 * its own, not a missing one.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether a place or route is open.
 */
public enum OpenState {

    @JsonProperty("opened") OPENED("opened"),
    @JsonProperty("partlyOpened") PARTLY_OPENED("partlyOpened"),
    @JsonProperty("closed") CLOSED("closed"),
    @JsonProperty("unknown") UNKNOWN("unknown");

    public final String mRawValue;

    OpenState(String rawValue) {
        mRawValue = rawValue;
    }
}
