package com.zendelix.sdk.api.filter;

import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The content types whose filter settings the platform offers.
 */
public enum FilterType {
    TOUR("tour"),
    TRACK("track"),
    POI("poi"),
    HUT("hut"),
    LODGING("lodging"),
    GASTRONOMY("gastronomy"),
    SKIRESORT("skiresort");

    public final String mRawValue;

    FilterType(String rawValue) {
        mRawValue = rawValue;
    }

    /** The filter type of a content type, or null when it has no filter. */
    public static FilterType from(OoiType ooiType) {
        for (FilterType type : values()) {
            if (ooiType != null && type.mRawValue.equals(ooiType.mRawValue)) {
                return type;
            }
        }
        return null;
    }
}
