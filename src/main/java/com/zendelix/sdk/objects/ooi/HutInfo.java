/*
 * A single hut fact whose JSON name and mRawValue are the same string.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Facts about a mountain hut.
 */
public enum HutInfo {

    @JsonProperty("isOfficialAvMountainHut") IS_OFFICIAL_AV_MOUNTAIN_HUT("isOfficialAvMountainHut");

    public final String mRawValue;

    HutInfo(String rawValue) {
        mRawValue = rawValue;
    }
}
