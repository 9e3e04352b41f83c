package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Which content a user wants to see in other languages.
 */
public enum TranslationPreference {

    @JsonProperty("showAll") SHOW_ALL("showAll"),
    @JsonProperty("hideUntranslated") HIDE_UNTRANSLATED("hideUntranslated");

    /**
     * Holds the same string as the JSON name.
     */
    public final String mRawValue;

    TranslationPreference(String rawValue) {
        mRawValue = rawValue;
    }
}
