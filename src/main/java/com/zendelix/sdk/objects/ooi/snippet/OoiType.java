/*
 * Lists the 38 content types, each with a raw string equal to its JSON name. Jackson maps JSON
 * strings to constants through the annotations, while from() does the same lookup by hand for code
 * that holds a plain string. Builders preset a constant in their constructors, and OoiSnippet uses
 * the same strings to pick the class.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The content types. The JSON name of each constant is the "type" value that selects the snippet
 * and detailed class of an object.
 */
public enum OoiType {

    /**
     * The annotation and the constructor argument must stay equal, because from() matches the
     * argument while Jackson matches the annotation.
     */
    @JsonProperty("tour") TOUR("tour"),
    @JsonProperty("track") TRACK("track"),
    @JsonProperty("poi") POI("poi"),
    @JsonProperty("hut") HUT("hut"),
    @JsonProperty("lodging") LODGING("lodging"),
    @JsonProperty("gastronomy") GASTRONOMY("gastronomy"),
    @JsonProperty("skiresort") SKIRESORT("skiresort"),
    @JsonProperty("region") REGION("region"),
    @JsonProperty("basket") BASKET("basket"),
    @JsonProperty("challenge") CHALLENGE("challenge"),
    @JsonProperty("comment") COMMENT("comment"),
    @JsonProperty("condition") CONDITION("condition"),
    @JsonProperty("task") TASK("task"),
    @JsonProperty("facility") FACILITY("facility"),
    @JsonProperty("event") EVENT("event"),
    @JsonProperty("story") STORY("story"),
    @JsonProperty("image") IMAGE("image"),
    @JsonProperty("user") USER("user"),
    @JsonProperty("organization") ORGANIZATION("organization"),
    @JsonProperty("socialGroup") SOCIAL_GROUP("socialGroup"),
    @JsonProperty("teamActivity") TEAM_ACTIVITY("teamActivity"),
    @JsonProperty("webcam") WEBCAM("webcam"),
    @JsonProperty("document") DOCUMENT("document"),
    @JsonProperty("guide") GUIDE("guide"),
    @JsonProperty("literature") LITERATURE("literature"),
    @JsonProperty("offer") OFFER("offer"),
    @JsonProperty("knowledgePage") KNOWLEDGE_PAGE("knowledgePage"),
    @JsonProperty("landingPage") LANDING_PAGE("landingPage"),
    @JsonProperty("customPage") CUSTOM_PAGE("customPage"),
    @JsonProperty("accessibilityReport") ACCESSIBILITY_REPORT("accessibilityReport"),
    @JsonProperty("avalancheReport") AVALANCHE_REPORT("avalancheReport"),
    @JsonProperty("mountainLift") MOUNTAIN_LIFT("mountainLift"),
    @JsonProperty("crossCountrySkiRun") CROSS_COUNTRY_SKI_RUN("crossCountrySkiRun"),
    @JsonProperty("skiRun") SKI_RUN("skiRun"),
    @JsonProperty("sledgingTrack") SLEDGING_TRACK("sledgingTrack"),
    @JsonProperty("snowShoeingTrack") SNOW_SHOEING_TRACK("snowShoeingTrack"),
    @JsonProperty("winterHikingTrack") WINTER_HIKING_TRACK("winterHikingTrack"),
    @JsonProperty("other") OTHER("other");

    /**
     * Holds the same string as the JSON name.
     */
    public final String mRawValue;

    OoiType(String rawValue) {
        mRawValue = rawValue;
    }

    /**
     * The type with the given raw value, or null for null or an unknown value.
     */
    public static OoiType from(String rawValue) {
        // A linear scan over a fresh copy of the constants on each call. The comparison is
        // case-sensitive, so "SkiRun" or "LODGING" returns null.
        for (OoiType type : values()) {
            // Calling equals on the constant's own string keeps a null argument from throwing; it
            // simply never matches.
            if (type.mRawValue.equals(rawValue)) {
                return type;
            }
        }
        return null;
    }
}
