/*
 * Maps the label strings of the JSON to constants. Jackson reads and writes each constant by its
 * @JsonProperty name, and mRawValue keeps that same string for code that needs the wire form.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Labels an object or an author can carry.
 */
public enum Label {

    @JsonProperty("answer") ANSWER("answer"),
    @JsonProperty("badgeExplorersChoice") BADGE_EXPLORERS_CHOICE("badgeExplorersChoice"),
    @JsonProperty("badgeZendelixAward") BADGE_ZENDELIX_AWARD("badgeZendelixAward"),
    @JsonProperty("plan") PLAN("plan"),
    @JsonProperty("premium") PREMIUM("premium"),
    @JsonProperty("preSaleAvailable") PRE_SALE_AVAILABLE("preSaleAvailable"),
    @JsonProperty("pro") PRO("pro"),
    @JsonProperty("proPlus") PRO_PLUS("proPlus"),
    @JsonProperty("question") QUESTION("question"),
    @JsonProperty("registrationRequired") REGISTRATION_REQUIRED("registrationRequired"),
    @JsonProperty("review") REVIEW("review"),
    @JsonProperty("top") TOP("top"),
    @JsonProperty("verified") VERIFIED("verified");

    /**
     * Holds the same string as the JSON name.
     */
    public final String mRawValue;

    /**
     * Each constant passes its JSON name here, so mRawValue of PRO_PLUS is "proPlus".
     */
    Label(String rawValue) {
        mRawValue = rawValue;
    }
}
