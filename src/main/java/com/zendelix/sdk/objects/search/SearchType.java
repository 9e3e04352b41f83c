package com.zendelix.sdk.objects.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The types the full-text search can look for.
 */
public enum SearchType {

    @JsonProperty("tour") TOUR("tour"),
    @JsonProperty("poi") POI("poi"),
    @JsonProperty("hut") HUT("hut"),
    @JsonProperty("lodging") LODGING("lodging"),
    @JsonProperty("gastronomy") GASTRONOMY("gastronomy"),
    @JsonProperty("skiresort") SKIRESORT("skiresort"),
    @JsonProperty("condition") CONDITION("condition"),
    @JsonProperty("event") EVENT("event"),
    @JsonProperty("story") STORY("story"),
    @JsonProperty("webcam") WEBCAM("webcam"),
    @JsonProperty("literature") LITERATURE("literature"),
    @JsonProperty("offer") OFFER("offer"),
    @JsonProperty("teamActivity") TEAM_ACTIVITY("teamActivity"),
    @JsonProperty("socialGroup") SOCIAL_GROUP("socialGroup"),
    @JsonProperty("region") REGION("region"),
    @JsonProperty("guide") GUIDE("guide"),
    @JsonProperty("basket") BASKET("basket"),
    @JsonProperty("organization") ORGANIZATION("organization"),
    @JsonProperty("user") USER("user");

    /**
     * Holds the same string as the JSON name.
     */
    public final String mRawValue;

    SearchType(String rawValue) {
        mRawValue = rawValue;
    }

    /**
     * The search type with the given raw value, or null for null or an unknown value.
     */
    public static SearchType from(String rawValue) {
        for (SearchType type : values()) {
            if (type.mRawValue.equals(rawValue)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The search type for a content type, or null when the search has none for it.
     */
    /** The content type of the same raw value, or null (e.g. for users). */
    public OoiType asOoiType() {
        return OoiType.from(mRawValue);
    }

    public static SearchType from(OoiType ooiType) {
        return ooiType != null ? from(ooiType.mRawValue) : null;
    }
}
