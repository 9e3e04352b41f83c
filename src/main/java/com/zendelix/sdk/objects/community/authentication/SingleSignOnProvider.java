package com.zendelix.sdk.objects.community.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An outside sign-in service; the raw value names it in the API's paths and the portal's URLs.
 */
public enum SingleSignOnProvider {

    @JsonProperty("google")
    GOOGLE("google"),

    @JsonProperty("facebook")
    FACEBOOK("facebook"),

    @JsonProperty("apple")
    APPLE("apple");

    public final String mRawValue;

    SingleSignOnProvider(String rawValue) {
        mRawValue = rawValue;
    }

    /**
     * The provider of that raw value, or null.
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
