package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the signed-in user may do with an object or a type.
 */
public enum Permission {

    @JsonProperty("createOf") CREATE_OF("createOf"),
    @JsonProperty("publish") PUBLISH("publish"),
    @JsonProperty("update") UPDATE("update"),
    @JsonProperty("viewOf") VIEW_OF("viewOf");

    /**
     * Holds the same string as the JSON name.
     */
    public final String mRawValue;

    Permission(String rawValue) {
        mRawValue = rawValue;
    }

    /**
     * The permission with the given raw value, or null for null or an unknown value.
     */
    public static Permission from(String rawValue) {
        for (Permission permission : values()) {
            if (permission.mRawValue.equals(rawValue)) {
                return permission;
            }
        }
        return null;
    }
}
