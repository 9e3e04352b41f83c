/*
 * A single privacy flag; its JSON name and mRawValue are the same string.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Privacy settings of a user profile.
 */
public enum ProfilePrivacyState {

    @JsonProperty("followingDisabled") FOLLOWING_DISABLED("followingDisabled");

    public final String mRawValue;

    ProfilePrivacyState(String rawValue) {
        mRawValue = rawValue;
    }
}
