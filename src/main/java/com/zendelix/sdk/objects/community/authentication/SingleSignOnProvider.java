package com.zendelix.sdk.objects.community.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The outside sign-in providers; the raw value is what the portal URLs carry.
 */
public enum SingleSignOnProvider {

    @JsonProperty("google") GOOGLE("google"),
    @JsonProperty("facebook") FACEBOOK("facebook"),
    @JsonProperty("apple") APPLE("apple");

    /**
     * Holds the same string as the JSON name.
     */
    public final String mRawValue;

    SingleSignOnProvider(String rawValue) {
        mRawValue = rawValue;
    }

    /**
     * The provider with the given raw value, or null for null or an unknown value.
     */
    public static SingleSignOnProvider from(String rawValue) {
        for (SingleSignOnProvider provider : values()) {
            if (provider.mRawValue.equals(rawValue)) {
                return provider;
            }
        }
        return null;
    }
}
